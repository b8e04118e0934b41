/*
 * Pairs a refreshable guests presenter that loads by page and limit with a callback that receives
 * feed items or an error.
 */
package com.symeren.android.ui.main.details.event.news;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.FeedItem;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface EventGuestsContract {
    interface EventGuestsPresenter extends Refreshable {
        void loadGuests(final int page, final int limit);
    }

    interface EventGuestsCallback {
        /**
         * Although the request names a page, the result reports an offset alongside the
         * pagination.
         */
        void onGuestsLoaded(final List<FeedItem> guests, final OffsetPagination page, final int currentOffset);

        void onError(final ErrorObject error, final OffsetPagination page);
    }
}
