/*
 * Wraps a mutable ArrayList of IconProvider items that starts empty; getItems returns the list
 * itself, so callers add to and read from the same instance.
 */
package com.symeren.android.data.api.response;

import com.symeren.android.ui.main.details.place.info.adapter.icons.IconProvider;
import java.util.ArrayList;

public final class PlaceInfoList {
    private ArrayList<IconProvider> items;

    public PlaceInfoList() {
        this.items = new ArrayList<>();
    }

    public final ArrayList<IconProvider> getItems() {
        return items;
    }
}
