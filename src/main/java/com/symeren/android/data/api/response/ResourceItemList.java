/*
 * Holds a final, initially empty ArrayList of LabelProvider items; getItems hands out that same
 * list, so callers fill and read it in place.
 */
package com.symeren.android.data.api.response;

import com.symeren.android.model.country.LabelProvider;
import java.util.ArrayList;

public final class ResourceItemList {
    private final ArrayList<LabelProvider> items;

    public ResourceItemList() {
        this.items = new ArrayList<>();
    }

    public final ArrayList<LabelProvider> getItems() {
        return items;
    }
}
