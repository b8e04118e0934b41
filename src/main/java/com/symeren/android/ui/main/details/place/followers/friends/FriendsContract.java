/*
 * Defines a Refreshable listener that requests pages of friend followers and a callback that gets
 * the rows or an error with pagination, plus ClickCallbacks.
 */
package com.symeren.android.ui.main.details.place.followers.friends;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface FriendsContract {

    interface FriendsListener extends Refreshable {

        /**
         * Takes a forceRefresh flag in addition to the page number and size.
         */
        void loadFriendFollowers(int page, int pageSize, boolean forceRefresh);
    }

    interface FriendsCallback extends ClickCallbacks {

        /**
         * Items are typed as Object, so rows of different types can share one list.
         */
        void onFriendsLoaded(List<Object> items, OffsetPagination pagination, int loadedSize);


        void onError(ErrorObject errorObject, OffsetPagination pagination);
    }
}
