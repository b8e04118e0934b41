/*
 * Wraps a mutable list of feed entries as an item that reports itself expanded exactly when the
 * list is empty.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

import com.symeren.android.model.feed.FeedEntry

class MediaItems(
    val media: MutableList<FeedEntry> = mutableListOf(),
): ExpandableItem {
    override val isExpanded: Boolean
        get() = media.isEmpty()
}
