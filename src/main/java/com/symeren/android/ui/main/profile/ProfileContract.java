/*
 * Interfaces for a profile screen: a data view that shows a user with models under cursor
 * pagination, errors, and followers in full or by page, plus follow and unfollow actions that can
 * refresh.
 */
package com.symeren.android.ui.main.profile;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.base2.BaseModel;
import com.symeren.android.model.pagination.CursorPagination;
import com.symeren.android.model.user.User;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface ProfileContract {

    interface ProfileDataView {
        void showProfile(User profile, List<BaseModel> baseModelList,
                         CursorPagination pagination);

        void showError(ErrorObject errorObject);
        /**
         * Unlike showError, this one also receives the cursor pagination in effect.
         */
        void showErrorDetails(ErrorObject errorObject, CursorPagination cursorPagination);
        void showFollowers(List<BaseModel> baseModelList);
        /**
         * Pairs a followers list with its cursor page, whereas showFollowers takes the list alone.
         */
        void showFollowersPage(List<BaseModel> baseModelList,
                               CursorPagination cursorPagination);
    }

    interface ProfileFollowActions extends Refreshable {
        void setFollowing(Long profileId, Long OtherUserId);
        void setUnfollowing(Long profileId, Long OtherUserId);
    }
}
