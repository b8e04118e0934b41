/*
 * Contract for the followed-places screen: the view shows a list of Business places, loading state
 * and a version-warning error, while the presenter, also Refreshable, takes loading changes and
 * per-place follow updates.
 */
package com.symeren.android.ui.main.profile.following_places;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.place.Business;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

public interface FollowingPlacesContract {

	interface FollowingPlacesView {

		void showPlaces(ArrayList<Business> places);

		void isVersionWarningShown(ErrorObject object);

		void showLoading();

		void hideLoading();

	}

	interface FollowingPlacesPresenter extends Refreshable {

		void setLoading(boolean loading);

		void setFollowing(int placeId, boolean isFollowing);

	}

}
