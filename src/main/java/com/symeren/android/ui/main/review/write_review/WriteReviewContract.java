package com.symeren.android.ui.main.review.write_review;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.Refreshable;

/**
 * Определяет контракт для отправки рейтинга и отзыва.
 */
public interface WriteReviewContract {

	/**
	 * Базовый функционал вью отправки рейтинга и отзыва.
	 */
	interface WriteReviewView {

		/**
		 * Besides this success callback, the only error path on the view is isVersionWarningShown.
		 */
		void onReviewSubmitted();

		void showError(ErrorObject object);

		void hideLoading();

		void showLoading();

	}

	/**
	 * Базовый функционал пресентера отправки рейтинга и отзыва.
	 */
	interface Presenter extends Refreshable {

		/**
		 * Arguments are in the order rating, review text, place id.
		 */
		void submitReview(int rating, String reviewText, int placeId );

	}

}
