/*
 * Declares a refreshable event info presenter with no methods of its own and a callback that
 * receives expandable items or an error.
 */
package com.symeren.android.ui.main.details.event.info;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.Refreshable;
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem;

import java.util.ArrayList;

public interface EventInfoContract {
    interface EventInfoPresenter extends Refreshable {
    }

    interface EventInfoCallback {
        void onError(ErrorObject errorObject);

        /**
         * Each item reports its own expanded state.
         */
        void onInfoLoaded(ArrayList<ExpandableItem> items);
    }
}
