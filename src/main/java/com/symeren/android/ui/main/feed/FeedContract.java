/*
 * Pairs the feed screen with its presenter: the presenter loads feed pages, by number or as the
 * next page, and the view receives items, errors, loading state, notification counts and login
 * state. The view also takes click callbacks through ClickCallbacks.
 */
package com.symeren.android.ui.main.feed;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.FeedItem;
import com.symeren.android.model.feed.Offer;
import com.symeren.android.model.pagination.CursorPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

public interface FeedContract {

    interface FeedView extends ClickCallbacks {

        void onReportSubmitted(int id, String type);

        void showError(ErrorObject errorObject);

        void showPagedError(ErrorObject errorObject, CursorPagination cursorPagination);

        void showFeedItem(Offer offer);

        /**
         * The feed pages by CursorPagination, unlike the OffsetPagination of the search screens.
         */
        void showFeed(Long start, ArrayList<FeedItem> feedLocalItems, CursorPagination cursorPagination);

        void showNotificationsError(ErrorObject errorObject);

        void showLoading();

        void hideLoading();

        void showNotifications(int count, int unreadCount);

        void showLoggedInState();

        void showLoggedOutState();
    }

    interface FeedPresenter extends Refreshable {

        void loadPage(int page);

        void loadFeedFor(Long id, String query);

        void refresh();

        void loadNextPage();
    }

}
