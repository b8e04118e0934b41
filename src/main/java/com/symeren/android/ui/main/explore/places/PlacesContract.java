/*
 * Pairs a places presenter with a places view. The presenter exposes its FilterCriteria and loads
 * Business entries from a date under a filter. The view shows a list of places or an error, each
 * with its OffsetPagination, and can be told to update one place by id. DefaultImpls makes the
 * flag of updateExplorePlaces default to true when it is omitted.
 */
package com.symeren.android.ui.main.explore.places;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.filter.FilterCriteria;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.model.place.Business;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

public interface PlacesContract {
    public interface PlacesPresenter extends Refreshable {

        FilterCriteria getFilter();

        void loadPlaces(int fromDate, FilterCriteria filter, boolean isFetchPagination);

    }

    public interface PlacesView extends ClickCallbacks {
        public void showPlaces(ArrayList<Business> places, OffsetPagination pagination);

        public void showError(ErrorObject error, OffsetPagination pagination);

        public void updateExplorePlaces(int placeId, boolean isEvent);

        public static final class DefaultImpls {
            /**
             * Bit 2 of $mask marks isEvent as omitted and sets it to true, so mask 2 turns a
             * passed false into true. A non-null $handler throws before the call is forwarded.
             */
            public static void updateExplorePlaces(PlacesView $this, int placeId, boolean isEvent,
                                                   int $mask, Object $handler) {
                if ($handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateExplorePlaces");
                }
                if (($mask & 2) != 0) {
                    isEvent = true;
                }

                $this.updateExplorePlaces(placeId, isEvent);
            }

        }
    }
}
