/*
 * Describes how the ticket search screen and its presenter interact. The presenter searches by a
 * key and page number, or from a bound Observable of query text. The view displays or appends
 * TicketSummary pages with their OffsetPagination, shows a version warning, or shows an error
 * together with the pagination of the affected page.
 */
package com.symeren.android.ui.main.wallet.search.tickets;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.model.wallet.ticket.TicketSummary;
import com.symeren.android.ui.Refreshable;

import io.reactivex.Observable;

import java.util.List;

public interface SearchTicketsContract {

    interface SearchTicketsView
    {
        void showTickets(final List<TicketSummary> offerList , OffsetPagination pagination);
        /**
         * Takes the same list-and-pagination pair as showTickets.
         */
        void appendTickets(final List<TicketSummary> offerList , OffsetPagination pagination);
        void isVersionWarningShown(final  ErrorObject errorObject);
        void showPageError(final  ErrorObject errorObject , OffsetPagination pagination) ;

    }

    interface SearchTicketsPresenter extends Refreshable {
        void searchTickets(String searchKey , int pageNumber);
        void bindSearchQuery(Observable<CharSequence> searchKey);
    }
}
