package com.symeren.android.ui.main.details.event;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

public interface EventDetailsContract {
    /**
     * As a Refreshable, a details presenter also takes the refresh calls declared there, beside
     * page and tab events.
     */
    interface EventDetailsPresenter extends Refreshable {

        /** Invoked by the view when a page becomes selected. */
        void onPageChanged(int page);

        /** Invoked by the view on tab selection. */
        void onTabSelected(int position);
    }

    interface EventDetailsCallback extends ClickCallbacks {
        void onLoaded();
        void onFinished();
        void isVersionWarningShown(ErrorObject error);
    }
}
