/*
 * Interfaces for a photos screen: a view for offer summaries and for loading, empty and
 * version-warning states, a view that takes like updates and can refresh, and a callback for
 * chosen photo ids.
 */
package com.symeren.android.ui.main.photos;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.OfferSummary;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface PhotosContract {

    interface PhotosView {
        void showPhotos(List<OfferSummary> summaries);
        void showLoading();
        void showEmpty();
        void isVersionWarningShown(ErrorObject errorObject);
    }

    interface PhotoLikeView extends Refreshable {
        /**
         * Reports the new like state for one photo id.
         */
        void setPhotoLiked(int photoId, boolean likeState);
    }

    interface PhotoSelectionCallback {
        void onPhotoIdsSelected(List<Integer> photoIds);
    }
}
