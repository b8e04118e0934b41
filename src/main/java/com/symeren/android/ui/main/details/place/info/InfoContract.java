/*
 * Splits place info into a Refreshable view, actions that show and hide loading, and a callback
 * that receives IconProvider items or an ErrorObject.
 */
package com.symeren.android.ui.main.details.place.info;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.Refreshable;
import com.symeren.android.ui.main.details.place.info.adapter.icons.IconProvider;

import java.util.ArrayList;

public interface InfoContract {

    interface InfoActions {

        void showLoading();

        void hideLoading();
    }

    interface InfoView extends Refreshable {

    }

    interface InfoCallback {

        void onItemsLoaded(ArrayList<IconProvider> items);

        /**
         * Errors reach the callback through navigateTo, which takes only the ErrorObject.
         */
        void navigateTo(ErrorObject errorObject);
    }
}
