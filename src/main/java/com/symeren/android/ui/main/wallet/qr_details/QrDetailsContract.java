/*
 * Declares how the ticket details screen and its presenter talk to each other. The presenter loads
 * tickets page by page and can be refreshed. The view receives the ticket list, a version-warning
 * error and click callbacks. Defaults lets a caller leave out isLoadMore by passing a bitmask.
 */
package com.symeren.android.ui.main.wallet.qr_details;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.wallet.ticket.Ticket;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface QrDetailsContract {
    interface QrDetailsView
        extends
        ClickCallbacks {
        void isVersionWarningShown(ErrorObject error);
        void showTickets(List<Ticket> tickets);
    }

    interface QrDetailsPresenter
        extends
        Refreshable {
        void loadTickets(int pageNumber, boolean isLoadMore);

        final class Defaults {
            // Uses isLoadMore = true when bit 2 of the mask is set.
            public static void loadTickets(QrDetailsPresenter presenter, int pageNumber, boolean isLoadMore, int mask, Object superCall) {
                // A non-null superCall is rejected before the presenter is called.
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadTickets");
                }
                // The mask wins over the passed flag: a mask of 2 or 3 sends true, and a mask of 0
                // or 1 forwards isLoadMore unchanged.
                presenter.loadTickets(pageNumber, (mask & 2) != 0 ? true : isLoadMore);
            }
        }
    }
}
