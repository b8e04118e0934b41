/*
 * Contract for the public-profile screen. The view shows a profile with its posts and offset
 * paging, shows further post pages, and reports follow, report and block outcomes, with separate
 * loading and progress-dialog callbacks. The presenter, also Refreshable, receives search, page
 * selection, follow toggles, item clicks and item removal.
 */
package com.symeren.android.ui.main.profile.public_profile;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.base.impl.PublicProfile;
import com.symeren.android.model.base2.BaseModel;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

/**
 * Определяет контракт на публичный профиль.
 */
public interface PublicProfileContract {

	/**
	 * Базовый функционал вью публичного профиля.
	 */
	interface PublicProfileView extends ClickCallbacks {

		void showFollowError2(ErrorObject error);

		/**
		 * Показывает профиль.
		 */
		void showProfile(PublicProfile profile, List<BaseModel> posts,
		                 OffsetPagination paging);

		/**
		 * Показывает посты.
		 */
			void showPosts(List<BaseModel> posts,
		               OffsetPagination paging);

		void showFollowError(ErrorObject error);

		void loadProfile(boolean refresh);

		void showReportError(ErrorObject error);

		void onBlockUserSuccess();

		void onUnblockUserSuccess();

		void showBlockError(ErrorObject error);

		void showLoading();

		void hideLoading();

		void showProgressDialog();

		void hideProgressDialog();

		/**
		 * Shorthand for a non-refreshing load: it delegates to loadProfile(false), so implementers
		 * supply only the boolean version.
		 */
		default void loadProfile(){
			loadProfile(false);
		}
	}

	/**
	 * Базовый функционал презентера публичного профиля.
	 */
	interface PublicProfilePresenter extends Refreshable {

		void onSearch(String query, boolean isReset);

		void onPageSelected(int page);

		void onFollowToggled(int userId, boolean isToggled);

		void onItemClicked(int position, int type);

		void onRemoveItem(int position);

	}

	/**
	 * Stands apart from the view and presenter, so an implementer needs to supply only onRetry.
	 */
	interface PublicProfileRetryable {
		void onRetry();
	}

}
