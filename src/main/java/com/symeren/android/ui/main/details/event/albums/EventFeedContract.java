/*
 * Pairs a refreshable presenter that loads an event feed page by limit and offset with a callback
 * that receives the page of feed items or an error.
 */
package com.symeren.android.ui.main.details.event.albums;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.FeedResource;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

public interface EventFeedContract {
    /**
     * Note that loadFeed takes limit before offset, the reverse of the followers and friends
     * loaders.
     */
    interface EventFeedPresenter extends Refreshable {

        /** Load paginated feed items. */
        void loadFeed(final int limit,
                      final int offset);
    }

    interface EventFeedCallback {
        void onFeedLoaded(final ArrayList<FeedResource> items, final OffsetPagination page, final int currentOffset);
        void onError(final ErrorObject error, final OffsetPagination page);
    }
}
