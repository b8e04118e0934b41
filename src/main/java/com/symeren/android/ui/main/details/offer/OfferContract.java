package com.symeren.android.ui.main.details.offer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.Offer;
import com.symeren.android.ui.Refreshable;

public interface OfferContract {

    interface OfferPresenter extends Refreshable {

        void loadOfferDetails(int placeId);

        /**
         * Overload that also states whether the load comes from swipe-to-refresh.
         */
        void loadOfferDetails(int placeId, boolean swipeRefresh);

        void buyOffer(int id);
    }

    interface OfferView {

        void showProgress();

        void hideProgress();

        /** The bought offer, as the feed Offer. */
        void onOfferAddedToWallet(@NonNull Offer offer);

        /**
         * Takes the model.offer Offer, a different type from the feed Offer that
         * onOfferAddedToWallet takes.
         */
        void showOffer(@NonNull com.symeren.android.model.offer.Offer offer);

        void showLoadError(@NonNull ErrorObject error);

        void showError(@NonNull ErrorObject error);

    }

}
