/*
 * Pairs an events view with an events presenter. The view shows or hides loading and receives
 * either a list of FeedEvent items or an error, and both outcomes come with an OffsetPagination.
 * The presenter exposes its BooleanFilter and loads events from a date under a filter.
 * DefaultImpls lets updateExploreEvents be called with its flag omitted.
 */
package com.symeren.android.ui.main.explore.events;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.FeedEvent;
import com.symeren.android.model.filter.BooleanFilter;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

public interface EventsContract {
    public interface EventsView {
        void showLoading();

        void hideLoading();

        void showEvents(ArrayList<FeedEvent> events, OffsetPagination pagination,
                        int lastUpdate);

        void showError(ErrorObject errorObject, OffsetPagination pagination);

        void updateExploreEvents(int placeId, boolean isEvent);

        public static final class DefaultImpls {
            /**
             * Fills in the omitted argument before forwarding. Bit 2 of $mask marks isEvent, the
             * second parameter, as omitted and sets it to true: mask 2 or 3 passes true whatever
             * was given, while mask 0 keeps the caller's value. placeId is always passed through
             * unchanged.
             */
            public static void updateExploreEvents(EventsView $this, int placeId,
                                                   boolean isEvent, int $mask,
                                                   Object $handler) {
                // A non-null $handler is rejected with UnsupportedOperationException before any
                // argument is looked at or forwarded.
                if ($handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateExploreEvents");
                }
                if (($mask & 2) != 0) {
                    isEvent = true;
                }

                $this.updateExploreEvents(placeId, isEvent);
            }

        }
    }

    public interface EventsPresenter extends Refreshable {
        BooleanFilter getFilter();

        void loadEvents(int fromDate, BooleanFilter filter, boolean isFetchPagination);
    }

}
