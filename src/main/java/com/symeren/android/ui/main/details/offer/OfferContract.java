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
    }

    interface OfferView {

        void showProgress();

        void hideProgress();

        void showOffer(@NonNull Offer offer);

        /**
         * Takes the model.offer Offer, a different type from the feed Offer that showOffer takes.
         */
        void showOfferDetails(@NonNull com.symeren.android.model.offer.Offer offer);

        void showOfferError(@Nullable ErrorObject error);

        void isVersionWarningShown(@Nullable ErrorObject error);

    }

}
