/*
 * Interfaces for a followers list: a view that shows the list and version warnings, and actions
 * that set a follow state for a user id and can refresh.
 */
package com.symeren.android.ui.main.profile.followers_following;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface FollowersContract {

    interface FollowersView extends ClickCallbacks {
        void showFollowerList(List<Object> baseModels);
        void isVersionWarningShown(ErrorObject errorObject);
    }

    interface FollowersActions extends Refreshable {
        void setFollowing(int userId, boolean isFollowing);
        void setFollowed(int userId, boolean isFollowing);
    }
}
