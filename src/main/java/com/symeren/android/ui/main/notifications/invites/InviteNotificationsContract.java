/*
 * Defines the view and presenter interfaces for a cursor-paginated invitation list whose items can
 * be accepted or declined. The presenter loads pages and handles accept and decline requests. The
 * view gets loading states, lists, pages, and per-action errors or results.
 */
package com.symeren.android.ui.main.notifications.invites;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.data.api.response.HighlightedText;
import com.symeren.android.model.feed.ResourceType;
import com.symeren.android.model.notifications.notifications.NotificationItem;
import com.symeren.android.model.pagination.CursorPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface InviteNotificationsContract {

    interface InviteNotificationsView extends ClickCallbacks {

        void showLoading();
        void hideLoading();
        /**
         * Separate from showLoading, which suggests accept and decline progress is shown apart
         * from list loading.
         */
        void showActionProgress();

        void onInvitesLoaded(List<NotificationItem> invites);
        void onInvitesPageLoaded(List<NotificationItem> invites, CursorPagination pagination, Long nextCursor);

        void onErrorWithPage(ErrorObject error, CursorPagination pagination);
        void onError(ErrorObject error);
        void onAcceptError(ErrorObject error);
        void onDeclineError(ErrorObject error);

        /**
         * Both outcome methods carry a list position and resource type, matching the arguments of
         * acceptInvite and declineInvite, so the view can locate the affected row.
         */
        void onResourceAccepted(int position, int itemId, ResourceType resource);
        void onResourceResult(int position, ResourceType resource, HighlightedText response);
    }

    interface InviteNotificationsPresenter extends Refreshable {

        /**
         * Takes the same cursor arguments as the friend notifications presenter.
         */
        void loadNotifications(Long cursorBefore, Long cursorAfter, boolean shouldCallApi);
        void acceptInvite(int position, int itemId, ResourceType invite);
        void declineInvite(int position, int itemId, ResourceType invite);
    }
}
