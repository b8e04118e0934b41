/*
 * Reports whether an event info list item is currently expanded.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item;

public interface ExpandableItem {
    boolean isExpanded();
}
