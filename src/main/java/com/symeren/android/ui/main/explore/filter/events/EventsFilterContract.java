/*
 * Lets a holder expose the BooleanFilter used for events and replace it through a getter and
 * setter pair.
 */
package com.symeren.android.ui.main.explore.filter.events;

import com.symeren.android.model.filter.BooleanFilter;

public interface EventsFilterContract {
    public interface EventsFilterHolder {
        BooleanFilter getFilter();

        void setFilter(BooleanFilter filter);
    }
}
