/*
 * Pairs a places filter presenter with its view. The presenter keeps a FilterCriteria that
 * getFilter reads and applyFilter replaces, and it loads places. The view shows a FilterCriteria
 * and receives an ErrorObject through isVersionWarningShown.
 */
package com.symeren.android.ui.main.explore.filter.places;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.filter.FilterCriteria;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

public interface PlacesFilterContract {
    public interface PlacesFilterPresenter extends Refreshable {

        FilterCriteria getFilter();

        void applyFilter(FilterCriteria filter);

        void loadPlaces();
    }

    public interface PlacesFilterView extends ClickCallbacks {

        void showFilter(FilterCriteria filter);

        void isVersionWarningShown(ErrorObject error);
    }
}
