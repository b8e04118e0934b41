/*
 * Callback that receives the id and name of a chosen business.
 */
package com.symeren.android.ui.main.explore.places.adapter;

public interface PlaceCallback {
    public void onPlaceSelected(int businessId, String businessName);
}
