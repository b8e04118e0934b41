/*
 * Builds an EventOffersPage from an offer feed response. Each "items" object becomes an Offer with
 * feedType OFFER, and "pagination.max_offset" becomes its OffsetPagination. deserialize just
 * delegates to parseOfferFeed. An offer is skipped only when it lacks an id or has a place object
 * without an id. The numeric fields other than the id default to 0 here, and a malformed items
 * array or missing pagination throws.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.EventOffersPage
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

class OfferFeedDeserializer : JsonDeserializer<EventOffersPage> {

    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): EventOffersPage {
        return parseOfferFeed(json, type, context)
    }

    private fun parseOfferFeed(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): EventOffersPage {
        val offersPage = EventOffersPage()
        val jo = json.asJsonObject
        // A non-object entry throws and fails the whole page.
        jo["items"].asJsonArray.map { it.asJsonObject }.forEach {
            val offer = Offer()

            val id = it.getInt("id") ?: return@forEach
            offer.id = id
            offer.name = it.getStringOrEmpty("name")
            offer.description = it.getStringOrEmpty("description")
            offer.schedule = it.getStringOrEmpty("subtitle")
            offer.type = it.getStringOrEmpty("offer_type")
            offer.isActive = it.getBoolean("is_active")
            // createdAt defaults to 0 here, whereas the event parser drops items that have no
            // created_at.
            offer.createdAt = it.getLong("created_at") ?: 0
            offer.commentsCountRaw = it.getInt("comments_count") ?: 0

            val feedType = ResourceType.OFFER
            offer.feedType = feedType

            offer.coverUrl = it.getStringOrEmpty("feed_cover_url")
            offer.shareUrl = it.getStringOrEmpty("share_url")
            offer.likesCountRaw = it.getInt("likes_count") ?: 0
            offer.likedState = it.getBoolean("is_liked")
            offer.localLikedState = offer.isLiked

            // The place is optional, but a place without an id drops the offer
            val placeNode = it.getJsonObject("place")
            if (placeNode != null) {
                val place = Business().also {
                    // The label returns from forEach's lambda through the inline also, so the
                    // offer is never added. This local id shadows the offer's id only inside the
                    // block.
                    val id = placeNode.getInt("id") ?: return@forEach
                    it.businessId = id
                    it.name = placeNode.getStringOrEmpty("name")
                    it.logoUrl = placeNode.getStringOrEmpty("logo_url")
                }
                offer.place = place
            }

            // A missing or null "tags" leaves the offer's default tags.
            it.getJsonArray("tags")?.let { tags -> offer.listOfTags = tags.map { element -> element.asString } }
            offer.hash = it.getStringOrEmpty("code")
            // Amount is passed through setAmount rather than assigned directly. A missing amount
            // or total_price becomes 0.
            offer.setAmount(it.getInt("amount") ?: 0)
            offer.price = it.getInt("total_price") ?: 0

            // Only reached when the id and, if present, the place id were found.
            offersPage.eventOffers.add(offer)
        }

        // Required: a missing pagination object or max_offset throws after all offers are parsed.
        val maxOffset = jo["pagination"].asJsonObject["max_offset"].asInt
        val pagination = OffsetPagination(maxOffset)
        offersPage.offsetPagination = pagination

        return offersPage
    }
}
