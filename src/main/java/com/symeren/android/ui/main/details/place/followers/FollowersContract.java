/*
 * Defines a Refreshable listener that requests follower pages and a callback that gets the loaded
 * rows or an error with pagination, plus the ClickCallbacks methods.
 */
package com.symeren.android.ui.main.details.place.followers;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface FollowersContract {

    interface FollowersListener extends Refreshable {

        /**
         * Takes a forceRefresh flag in addition to the page number and size.
         */
        void loadFollowers(int page, int pageSize, boolean forceRefresh);
    }

    interface FollowersCallback extends ClickCallbacks {

        /**
         * Items are typed as Object, so rows of different types can share one list.
         */
        void onFollowersLoaded(List<Object> items, OffsetPagination pagination, int loadedSize);

        void onError(ErrorObject errorObject, OffsetPagination pagination);
    }
}
