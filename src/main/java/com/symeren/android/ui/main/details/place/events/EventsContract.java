/*
 * Defines both sides of a paged event list: a Refreshable listener asks for a page by number and
 * size, and a callback gets events or an error with pagination.
 */
package com.symeren.android.ui.main.details.place.events;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.FeedEvent;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

public interface EventsContract {

    interface EventsListener extends Refreshable {

        void showPage(int page, int pageSize);
    }

    interface EventsCallback {

        /**
         * The isEmpty argument is an int, not a boolean.
         */
        void onEventsLoaded(ArrayList<FeedEvent> events, OffsetPagination pagination, int isEmpty);

        void onError(ErrorObject errorObject, OffsetPagination pagination);
    }
}
