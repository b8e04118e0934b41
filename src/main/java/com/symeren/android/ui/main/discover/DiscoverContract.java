/*
 * Defines the discover screen contract: the view extends ClickCallbacks and handles tab selection,
 * loaded offers, position-based list updates and errors, while the Refreshable actions side loads
 * data and adds an offer to the wallet.
 */
package com.symeren.android.ui.main.discover;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.base.ModelMarker;
import com.symeren.android.model.feed.Offer;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface DiscoverContract {

    interface DiscoverView extends ClickCallbacks {

        void onTabSelected(int index);

        void onError(ErrorObject errorObject);

        void onResourceLoaded(Offer resource);

        void onResourcesLoaded(List<? extends ModelMarker> items);

        /**
         * Both this and removeItem take a list position; the interface itself does not state how
         * they differ.
         */
        void onItemRemoved(int position);

        void onSaveError(ErrorObject errorObject);

        void onItemChanged(int position);

        void onItemInserted(int position);

        void clearItems();

        void removeItem(int position);

        void showEmpty();

        void setPosition(int position);

        void scrollTo(int position);

        void refreshItem(int position);
    }

    interface DiscoverActions extends Refreshable {

        void loadData();

        /**
         * Takes the offer's integer id rather than a list position.
         */
        void addToWallet(int offerId);
    }
}
