/*
 * Defines the presenter and view pair for a paged list of inviters on a place or an event. The
 * presenter loads pages by offset and accepts invites. The view shows progress, pages with their
 * pagination and item count, accept results and errors.
 */
package com.symeren.android.ui.main.details.inviters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.data.api.response.HighlightedText;
import com.symeren.android.model.invite.InviteeInfo;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface InvitersContract {

    interface InvitersPresenter extends Refreshable {

        void acceptInvite(int inviteId);

        /**
         * The place and event loaders take the same resourceId, offset and reset arguments and
         * differ only in which kind of resource they ask for.
         */
        void loadPlaceInviters(int resourceId, int offset, boolean reset);

        void loadEventInviters(int resourceId, int offset, boolean reset);
    }

    interface InvitersView extends ClickCallbacks {

        void showProgress();

        void showInvites(@NonNull List<InviteeInfo> invites,
                         @NonNull OffsetPagination pagination,
                         int itemsCount);

        void showInviteResult(int userRecommendationId,
                              @NonNull HighlightedText invitedHighlightedText);

        /**
         * Unlike showError, this also receives the OffsetPagination that was in effect.
         */
        void showErrorWithStatus(ErrorObject error,
                                 @NonNull OffsetPagination pagination);

        void hideProgress();

        void showError(ErrorObject error);

    }

}
