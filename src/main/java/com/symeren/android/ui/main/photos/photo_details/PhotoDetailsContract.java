/*
 * Interfaces for a photo details screen: actions that set a photo's like state and can refresh, a
 * callback giving a selected post id, and a view that shows a Post or an ErrorObject.
 */
package com.symeren.android.ui.main.photos.photo_details;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.Post;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

public interface PhotoDetailsContract {

    interface PhotoDetailsActions extends Refreshable {
        void updateLiked(Integer photoId, boolean likedState);

        /**
         * A first load or a retry: the loading indicator is shown.
         */
        default void updateLiked(Integer photoId) {
            // Delegates to the two-argument form with likedState true, so the one-argument call
            // always marks the photo as liked.
            updateLiked(photoId, true);
        }
    }

    interface PhotoDetailsCallback {
        void onPhotoSelected(int postId);
    }

    interface PhotoDetailsView extends ClickCallbacks {
        void showPhoto(Post model);
        void showError(ErrorObject errorObject);
    }
}
