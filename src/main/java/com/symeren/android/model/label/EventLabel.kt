/*
 * Labels an event by its title. The secondary text is the lowercased enum name, "event".
 */
package com.symeren.android.model.label

import com.symeren.android.model.feed.ResourceType

class EventLabel(private val title: String) : Labeled {
    override fun getPrimaryText() = title

    override fun getSecondaryText() = ResourceType.EVENT.name.lowercase()
}
