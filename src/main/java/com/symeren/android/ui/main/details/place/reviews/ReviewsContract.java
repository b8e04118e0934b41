/*
 * Defines both sides of a paged review list: a Refreshable listener asks for a page by number and
 * size, and a callback receives FeedItem rows or an error with pagination.
 */
package com.symeren.android.ui.main.details.place.reviews;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.FeedItem;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface ReviewsContract {

    interface ReviewsListener extends Refreshable {

        void showPage(int page, int pageSize);
    }

    interface ReviewsCallback {

        void onReviewsLoaded(List<FeedItem> items, OffsetPagination pagination, int loadedSize);

        void onError(ErrorObject errorObject, OffsetPagination pagination);
    }
}
