/*
 * Links the wallet tickets view, which receives a TicketInfo list or an error, each paired with
 * OffsetPagination, to a presenter that selects a ticket by offset and can be refreshed.
 */
package com.symeren.android.ui.main.wallet.tickets;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.model.wallet.ticket.TicketInfo;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

public interface WalletTicketsContract {
    interface WalletTicketsView {
        void showTickets(ArrayList<TicketInfo> tickets , OffsetPagination pagination);
        void showError(ErrorObject errorObject , OffsetPagination pagination );
    }

    interface WalletTicketsPresenter extends Refreshable {
        /**
         * Takes an int offset rather than a ticket object.
         */
        void selectTicket(int offset);
    }
}
