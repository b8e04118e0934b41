/*
 * Wraps a mutable list of tag names. isExpanded is true only when no tags are present.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

class Tags(
    val tagNames: MutableList<String> = mutableListOf()
): ExpandableItem {
    override val isExpanded: Boolean
        get() = tagNames.isEmpty()
}
