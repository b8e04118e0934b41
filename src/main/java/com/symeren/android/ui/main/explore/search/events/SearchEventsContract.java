/*
 * Pairs an event search screen with its presenter, which takes a query or page request and answers
 * through the view with a list of events or an error.
 */
package com.symeren.android.ui.main.explore.search.events;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.FeedEvent;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface SearchEventsContract {

    interface SearchEventsView {
        void showError(ErrorObject errorObject);

        /**
         * Besides the error, receives the OffsetPagination in effect, which showError lacks.
         */
        void showPagedError(ErrorObject errorObject, OffsetPagination offsetPagination);

        void showEvents(List<FeedEvent> events, OffsetPagination offsetPagination);

        void appendEvents(List<FeedEvent> events, OffsetPagination offsetPagination);
    }


    interface SearchEventsPresenter extends Refreshable {
        void search(String query);

        void loadPage(String query, int next_page);
    }
}
