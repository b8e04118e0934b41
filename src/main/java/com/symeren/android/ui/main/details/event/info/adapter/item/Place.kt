/*
 * Wraps a single Business as an item whose isExpanded is always false.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

import com.symeren.android.model.place.Business

class Place(
    var place: Business = Business(),
): ExpandableItem {
    override val isExpanded: Boolean
        get() = false
}
