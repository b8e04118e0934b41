package com.symeren.android.ui.main.details.event.offer;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.event.EventMarker;
import com.symeren.android.model.feed.Offer;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import java.util.List;

/**
 * Offer: The presenter & callback for the event offers.
 */

public interface OfferContract {

    interface OfferPresenter extends Refreshable {
        void loadEventBonus(int eventId);

        void loadEventOffers(int eventId, int offset);

        /** Buys the offer. */
        void loadOffer(int offerId);
    }

    interface OfferCallback {
        void onBonusError(ErrorObject error);

        void onBonusLoaded(EventMarker event);

        void onOfferLoaded(Offer offer);

        void onOffersShown();

        void onOffersHidden();

        /** Called on the offers being loaded. */
        void onOffersLoaded(List<EventMarker> markers, OffsetPagination page, int pageOffset);

        /**
         * This failure callback gets only the error, while onOffersError also receives the
         * pagination of the failed page.
         */
        void onOffersFailed(ErrorObject error);

        /** Invoked when loading the offers failed. */
        void onOffersError(ErrorObject error, OffsetPagination page);
    }
}
