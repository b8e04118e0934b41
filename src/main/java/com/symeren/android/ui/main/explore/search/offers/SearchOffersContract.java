/*
 * Pairs an offer search screen with its presenter, which takes queries and page requests and
 * answers through the view with offers or an error.
 */
package com.symeren.android.ui.main.explore.search.offers;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.Offer;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface SearchOffersContract {

    interface SearchOffersView {
        void showError(ErrorObject errorObject);

        void showPagedError(ErrorObject errorObject, OffsetPagination offsetPagination);

        void showOffers(List<Offer> offers, OffsetPagination offsetPagination);

        void appendOffers(List<Offer> offers, OffsetPagination offsetPagination);
    }

    interface SearchOffersPresenter extends Refreshable {
        void search(String query);

        /**
         * The query comes with every page request, next to the page number.
         */
        void loadPage(String query, int next_page);
    }
}
