/*
 * Pairs a presenter that accepts or declines one recommendation by userRecommendationId, or
 * declines all of them by placeId, with a view that shows results, action errors and the loading
 * state.
 */
package com.symeren.android.ui.main.details.place;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.data.api.response.HighlightedText;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

public interface PlaceContract {

    interface PlacePresenter extends Refreshable {

        void declineAllRecommendations(int placeId);

        void acceptRecommendation(int userRecommendationId);

        void declineRecommendation(int userRecommendationId);
    }

    interface PlaceView extends ClickCallbacks {

        /**
         * Takes no arguments, unlike the presenter method of the same name, which takes a
         * userRecommendationId.
         */
        void declineRecommendation();

        void showPlaceResult(int userRecommendationId,
                             @NonNull HighlightedText recommendationHighlightedText);

        void showActionError(ErrorObject error);

        void hideLoading();

        void isVersionWarningShown(ErrorObject error);

    }

}
