/*
 * Labels a news item by its title. The secondary text is the lowercased enum name, "news".
 */
package com.symeren.android.model.label

import com.symeren.android.model.feed.ResourceType

class NewsLabel(private val title: String) : Labeled {
    override fun getPrimaryText() = title

    override fun getSecondaryText() = ResourceType.NEWS.name.lowercase()
}
