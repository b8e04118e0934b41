package com.symeren.android.ui.main.details.event.info.adapter.item

/**
 * Row model for the event info list; delegates match by concrete type.
 */
interface ExpandableItem {
    // True when the item has no content to show.
    val isExpanded: Boolean
}
