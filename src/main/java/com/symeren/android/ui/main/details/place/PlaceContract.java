package com.symeren.android.ui.main.details.place;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.data.api.response.HighlightedText;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

public interface PlaceContract {

    interface PlacePresenter extends Refreshable {

        void loadPlace(int placeId);

        /**
         * Outcomes come back through showPlaceResult, keyed by the same userRecommendationId, or
         * through showActionError.
         */
        void acceptRecommendation(int userRecommendationId);

        void declineRecommendation(int userRecommendationId);
    }

    interface PlaceView extends ClickCallbacks {

        void showProgress();

        void showPlaceResult(int userRecommendationId,
                             @NonNull HighlightedText recommendationHighlightedText);

        /**
         * The error may be null, so the view must cope without one.
         */
        void showActionError(@Nullable ErrorObject error);

        void hideProgress();

        void isVersionWarningShown(@Nullable ErrorObject error);

    }

}
