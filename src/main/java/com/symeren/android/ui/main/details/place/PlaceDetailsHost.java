/*
 * Gives navigation to a DetailsView, a way to dismiss, and a title string.
 */
package com.symeren.android.ui.main.details.place;

import com.symeren.android.ui.main.details.DetailsView;

public interface PlaceDetailsHost {

    void navigateTo(DetailsView detailsView);

    void dismiss();

    String getTitle();
}
