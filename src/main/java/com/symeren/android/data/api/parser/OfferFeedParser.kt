/*
 * Gson deserializer that builds an OfferPage from an items array and a pagination object. Each
 * item fills an Offer tagged ResourceType.OFFER and is appended to placeOffers once every field is
 * set. The page's offsetPagination comes from pagination.max_offset. Unlike the news feed, only a
 * missing item id or a place without an id drops an offer; other fields fall back to 0, 0L or
 * empty strings.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.OfferPage
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class OfferFeedParser : JsonDeserializer<OfferPage> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): OfferPage = with(OfferPage()) {
        val rootObject = json.asJsonObject

        rootObject["items"].asJsonArray.map { it.asJsonObject }
            .forEach { offerObject ->
                Offer().apply {
                    id = offerObject.getInt("id") ?: return@forEach
                    name = offerObject.getStringOrEmpty("name")
                    description = offerObject.getStringOrEmpty("description")
                    schedule = offerObject.getStringOrEmpty("subtitle")
                    type = offerObject.getStringOrEmpty("offer_type")
                    isActive = offerObject.getBoolean("is_active")
                    createdAt = offerObject.getLong("created_at") ?: 0L
                    feedType = ResourceType.OFFER
                    coverUrl = offerObject.getStringOrEmpty("feed_cover_url")
                    shareUrl = offerObject.getStringOrEmpty("share_url")
                    likesCountRaw = offerObject.getInt("likes_count") ?: 0
                    commentsCountRaw = offerObject.getInt("comments_count") ?: 0
                    likedState = offerObject.getBoolean("is_liked")
                    // localLikedState starts as a copy of the server's likedState.
                    localLikedState = likedState

                    // A missing place leaves place unset and keeps the offer; a place without an
                    // id returns from the item's lambda and drops the whole offer.
                    offerObject.getJsonObject("place")?.also { placeObject ->
                        place = Business().apply {
                            businessId = placeObject.getInt("id") ?: return@forEach
                            name = placeObject.getStringOrEmpty("name")
                            logoUrl = placeObject.getStringOrEmpty("logo_url")
                        }
                    }

                    // A missing or null "tags" leaves the tags unset.
                    offerObject.getJsonArray("tags")?.map { it.asString }?.also {
                        listOfTags = it
                    }

                    hash = offerObject.getStringOrEmpty("code")
                    // amount goes through setAmount rather than a property assignment; a missing
                    // value passes 0.
                    setAmount(offerObject.getInt("amount") ?: 0)
                    price = offerObject.getInt("total_price") ?: 0

                    // Here this is the Offer built by apply; the add is skipped whenever an
                    // earlier return@forEach fired.
                    placeOffers.add(this)
                }
            }
        // Requires pagination.max_offset; a missing object or key throws and fails the whole page.
        rootObject["pagination"].asJsonObject.run {
            offsetPagination = OffsetPagination(maxOffset = this["max_offset"].asInt)
        }

        this
    }
}
