/*
 * Wraps a mutable list of style strings. isExpanded is true only while that list is empty.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

class MusicStyles(
    val styles: MutableList<String> = mutableListOf(),
): ExpandableItem {
    override val isExpanded: Boolean
        get() = styles.isEmpty()
}
