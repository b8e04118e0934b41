/*
 * Lets a holder expose the ToggleFilter used for offers and replace it through a getter and setter
 * pair.
 */
package com.symeren.android.ui.main.explore.filter.offers;

import com.symeren.android.model.filter.ToggleFilter;

public interface OffersFilterContract {
    public interface OffersFilterHolder {
        ToggleFilter getFilter();

        void setFilter(ToggleFilter filter);
    }
}
