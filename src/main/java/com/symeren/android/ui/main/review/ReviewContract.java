package com.symeren.android.ui.main.review;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.Review;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

/**
 * Определяет интерфейс вью списка отзывов.
 */
public interface ReviewContract {

	/**
	 * Базовый интерфейс вью списка отзывов.
	 */
	interface ReviewView extends ClickCallbacks {
		/**
		 * The placeId tells the view which place the reviews belong to.
		 */
		void showReviews(OffsetPagination pagination, ArrayList<Review> reviews, int placeId);

		/**
		 * Errors carry the pagination state as well, matching showReviews.
		 */
		void showError(ErrorObject error, OffsetPagination pagination);
	}

	/**
	 * Базовый презентер для вью списка отзывов.
	 */
	interface ReviewPresenter extends Refreshable {

		/**
		 * Загружает отзывы.
		 */
		void loadReviews(int limit, int p, boolean bgColor);

	}

}
