/*
 * Wraps a mutable list of line strings. isExpanded is true only while the list is empty.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

class MusicLines(
    val lines: MutableList<String> = mutableListOf()
): ExpandableItem {
    override val isExpanded: Boolean
        get() = lines.isEmpty()
}
