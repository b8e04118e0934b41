/*
 * Defines the exchange between the offer search screen and its presenter. The presenter runs a
 * paged search, either with a fixed key and page or from a bound stream of query text. The view
 * either shows a fresh list, appends a further page, shows a version warning, or reports an error
 * together with the page's pagination.
 */
package com.symeren.android.ui.main.wallet.search.offers;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.Offer;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import io.reactivex.Observable;

import java.util.List;

public interface OffersContract {

    interface OffersView
    {
        void showOffers(final List<Offer> offerList , OffsetPagination pagination);
        void appendOffers(final List<Offer> offerList , OffsetPagination pagination);
        void isVersionWarningShown(final  ErrorObject errorObject);

        /**
         * The OffsetPagination of the request travels with the error, so the view receives the
         * error and its page together.
         */
        void showPageError(final  ErrorObject errorObject , OffsetPagination pagination);
    }

    interface OffersPresenter
        extends
        Refreshable {
        /**
         * Takes one query and page. observeSearch receives the query as Observable<CharSequence> instead.
         */
        void searchOffers(String searchKey , int pageNumber);
        /**
         * Receives the query text as an RxJava Observable rather than as one fixed string.
         */
        void bindSearchQuery(Observable<CharSequence> searchKey);
    }
}
