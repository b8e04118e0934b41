/*
 * Labels an offer by its title. The secondary text is the lowercased enum name, "offer".
 */
package com.symeren.android.model.label

import com.symeren.android.model.feed.ResourceType

class OfferLabel(private val title: String) : Labeled {
    override fun getPrimaryText() = "$title"

    override fun getSecondaryText() = ResourceType.OFFER.name.lowercase()
}
