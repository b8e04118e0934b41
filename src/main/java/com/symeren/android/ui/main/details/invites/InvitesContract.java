/*
 * Defines the presenter and view pair for a list of invites. Each presenter call names an invite
 * by userRecommendationId and its row by uiPosition. The view shows whole pages, a single updated
 * invite, or errors for the list or for one row.
 */
package com.symeren.android.ui.main.details.invites;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.invite.InviteeItem;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface InvitesContract {

    interface InvitesPresenter extends Refreshable {

        void updateInviteStatus(int userRecommendationId, int uiPosition, int status);

        /**
         * Only removeInvite also takes a placeId along with the invite and its row.
         */
        void removeInvite(int userRecommendationId, int uiPosition, int placeId);

        void setInviteAccepted(int userRecommendationId, int uiPosition, boolean isAccepted);

        void declineInvite(int userRecommendationId, int uiPosition, boolean isDeclined);
    }

    interface InvitesView extends ClickCallbacks {

        void showProgress();

        void showInvites(@NonNull List<InviteeItem> invites,
                         @NonNull OffsetPagination pagination,
                         int itemsCount);

        /**
         * Shows one InviteeItem by itself, unlike showInvites, which takes a page with its
         * pagination and item count.
         */
        void showInvite(@NonNull InviteeItem inviteeItem);

        void showErrorWithStatus(ErrorObject error,
                                 @NonNull OffsetPagination pagination);

        /**
         * Reports a failure against one row by uiPosition rather than the whole list.
         */
        void showErrorForPosition(ErrorObject errorObject,
                                  int uiPosition);

        void hideProgress();

    }

}
