/*
 * Pairs a place search screen with its presenter, which runs queries and page loads and answers
 * through the view with Business results or an error.
 */
package com.symeren.android.ui.main.explore.search.places;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.model.place.Business;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface SearchPlacesContract {

    interface SearchPlacesView {
        void showError(ErrorObject errorObject);

        /**
         * Besides the error, receives the OffsetPagination in effect, which showError lacks.
         */
        void showPagedError(ErrorObject errorObject, OffsetPagination offsetPagination);

        void showPlaces(List<Business> places, OffsetPagination offsetPagination);

        void appendPlaces(List<Business> places, OffsetPagination offsetPagination);
    }

    interface SearchPlacesPresenter extends Refreshable {
        void search(String query);
        void loadPage(String query, int next_page);
    }
}
