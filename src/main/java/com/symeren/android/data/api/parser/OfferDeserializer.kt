/*
 * Maps one JSON object to an OfferHolder carrying a single Offer tagged ResourceType.OFFER. An
 * optional nested place is reduced to a Business holding only id, name and logo. Only id is
 * required: its absence throws and aborts the parse, while other numbers default to 0 and strings
 * go through getStringOrEmpty.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.OfferHolder
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class OfferDeserializer : JsonDeserializer<OfferHolder> {
  override fun deserialize(
      json: JsonElement,
      typeOfT: Type?,
      context: JsonDeserializationContext?
  ): OfferHolder {
    val offerHolder = OfferHolder()
    val m = json.asJsonObject
    val offer = Offer()
    offer.id = m.getInt("id") ?: error("no id")
    offer.feedType = ResourceType.OFFER
    offer.name = m.getStringOrEmpty("name")
    offer.description = m.getStringOrEmpty("description")
    offer.deal = m.getStringOrEmpty("deal")
    offer.schedule = m.getStringOrEmpty("subtitle")
    offer.type = m.getStringOrEmpty("offer_type")
    offer.isActive = m.getBoolean("is_active")
    offer.createdAt = m.getLong("created_at") ?: 0
    offer.coverUrl = m.getStringOrEmpty("feed_cover_url")
    offer.shareUrl = m.getStringOrEmpty("share_url")
    offer.likesCount = m.getInt("likes_count") ?: 0
    offer.likedState = m.getBoolean("is_liked")
    offer.isLocalLiked = offer.isLiked
    val place = m.getJsonObject("place")
    if (place != null) {
      val business = Business()
      // A place without an id is still attached, with businessId 0, unlike the coupon parser,
      // which drops that entry.
      business.businessId = place.getInt("id") ?: 0
      business.name = place.getStringOrEmpty("name")
      business.logoUrl = place.getStringOrEmpty("logo_url")
      offer.place = business
    }
    // Without a tags array, listOfTags keeps whatever Offer() gave it. Each tag is read with
    // asString, which throws for object entries.
    m.getJsonArray("tags")?.let { tags -> offer.listOfTags = tags.map { it.asString } }
    offer.hash = m.getStringOrEmpty("code")
    offer.setAmount(m.getInt("amount") ?: 0)
    offer.price = m.getInt("total_price") ?: 0
    offerHolder.offer = offer
    return offerHolder
  }
}
