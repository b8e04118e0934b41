/*
 * Defines the view and presenter interfaces for a cursor-paginated list of friend activity
 * notifications. The presenter loads by before and after cursors. The view receives full lists,
 * single pages, or errors.
 */
package com.symeren.android.ui.main.notifications.friends;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.notifications.notifications.ActivityNotification;
import com.symeren.android.model.pagination.CursorPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface FriendNotificationsContract {

    interface FriendNotificationsView extends ClickCallbacks {

        void onNotificationsLoaded(List<ActivityNotification> notifications);
        /**
         * The page variant also carries the pagination state and the cursor for requesting the
         * following page.
         */
        void onNotificationsPageLoaded(List<ActivityNotification> notifications, CursorPagination pagination, Long nextCursor);

        /**
         * Pairs the error with the pagination, so a failure can be tied to the page being fetched.
         */
        void onErrorWithPage(ErrorObject error, CursorPagination pagination);
        void onError(ErrorObject error);
    }

    interface FriendNotificationsPresenter extends Refreshable {

        void loadNotifications(Long cursorBefore, Long cursorAfter, boolean shouldCallApi);
    }
}
