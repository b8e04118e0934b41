/*
 * Converts an offer-list response into an OfferListResponse. Each element of "items" becomes an
 * Offer marked ResourceType.OFFER, and "pagination.max_offset" becomes its OffsetPagination. An
 * item is left out when it has no id or when its place object has no id. Other missing numbers
 * fall back to 0, and missing strings go through getStringOrEmpty. Kept offers are appended to
 * listOfOffers in input order.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.OfferListResponse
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

class OfferListParser : JsonDeserializer<OfferListResponse> {

    override fun deserialize(json: JsonElement, type: Type?,
                             context: JsonDeserializationContext?): OfferListResponse {

        val response = OfferListResponse()
        val jsonObject = json.asJsonObject
        jsonObject["items"].asJsonArray
                .map { it.asJsonObject }
                .mapNotNull {
                    val offer = Offer()
                    // This exits only the current item's lambda, so an offer without an id is
                    // dropped and the remaining items are still parsed.
                    val id = it.getInt("id") ?: return@mapNotNull null

                    offer.id = id
                    offer.name = it.getStringOrEmpty("name")
                    offer.description = it.getStringOrEmpty("description")
                    offer.deal = it.getStringOrEmpty("deal")
                    offer.schedule = it.getStringOrEmpty("subtitle")
                    offer.type = it.getStringOrEmpty("offer_type")
                    offer.isActive = it.getBoolean("is_active")
                    offer.createdAt = it.getLong("created_at") ?: 0
                    offer.feedType = ResourceType.OFFER
                    // The list cover comes from feed_cover_url, not cover_url.
                    offer.coverUrl = it.getStringOrEmpty("feed_cover_url")
                    offer.shareUrl = it.getStringOrEmpty("share_url")

                    offer.likesCountRaw = it.getInt("likes_count") ?: 0
                    offer.likedState = it.getBoolean("is_liked")
                    // isLiked is read only after likedState has been set on the line above.
                    offer.isLocalLiked = offer.isLiked

                    // An offer whose place has no id is dropped entirely
                    it.getJsonObject("place")?.let {
                        offer.place = Business().apply {
                            businessId = it.getInt("id") ?: return@mapNotNull null
                            name = it.getStringOrEmpty("name")
                            logoUrl = it.getStringOrEmpty("logo_url")
                        }
                    }

                    // A missing or null "tags" leaves the tags unset.
                    it.getJsonArray("tags")
                            ?.map { it.asString }
                            ?.also { offer.listOfTags = it }

                    offer.hash = it.getStringOrEmpty("code");

                    // amount goes through setAmount while total_price is assigned to price; both
                    // default to 0.
                    offer.setAmount(it.getInt("amount") ?: 0)
                    offer.price = it.getInt("total_price") ?: 0
                    offer;
                }
                .map { response.listOfOffers.add(it) }

        // Required: a response without "pagination" or "max_offset" throws, discarding the parsed
        // offers.
        val maxOffset = jsonObject["pagination"].asJsonObject["max_offset"].asInt;
        response.offsetPagination = OffsetPagination(maxOffset)
        return response
    }

}
