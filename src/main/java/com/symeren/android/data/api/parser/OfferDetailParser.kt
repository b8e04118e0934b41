/*
 * Builds an OfferDetailResponse by filling the offer object it already holds,
 * response.offerDetails, from one offer JSON object. Plain fields are copied with fallbacks of 0
 * or getStringOrEmpty, or with whatever getBoolean yields. The optional schedule_text, place, tags
 * and photos sections are added only when present. Unlike the list parsers, a missing offer id or
 * place id here gives 0 rather than dropping anything.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.OfferDetailResponse
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getDouble
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class OfferDetailParser : JsonDeserializer<OfferDetailResponse> {

    override fun deserialize(json: JsonElement, type: Type?,
                             context: JsonDeserializationContext?): OfferDetailResponse {

        val response = OfferDetailResponse()
        // Fields are written into the existing offerDetails instance, so the returned response is
        // already populated.
        val offer = response.offerDetails
        val jsonObject = json.asJsonObject

        offer.id = jsonObject.getInt("id") ?: 0
        offer.name = jsonObject.getStringOrEmpty("name")
        offer.description = jsonObject.getStringOrEmpty("description")
        offer.deal = jsonObject.getStringOrEmpty("deal")
        // offer_type is stored both here in type and further down in offerType.
        offer.type = jsonObject.getStringOrEmpty("offer_type")
        offer.feedCoverUrl = jsonObject.getStringOrEmpty("feed_cover_url")
        // amount, total_price and created_at land in views, comments and endTime respectively,
        // each becoming 0 when absent.
        offer.views = jsonObject.getInt("amount") ?: 0
        offer.comments = jsonObject.getInt("total_price") ?: 0
        offer.schedule = jsonObject.getStringOrEmpty("subtitle")
        offer.endTime = jsonObject.getLong("created_at") ?: 0

        // When schedule_text is missing, scheduleDays and scheduleTime keep their initial values.
        jsonObject.getJsonObject("schedule_text")?.let {
            offer.scheduleDays = it.getStringOrEmpty("days")
            offer.scheduleTime = it.getStringOrEmpty("time")
        }

        offer.offerType = jsonObject.getStringOrEmpty("offer_type")
        offer.open = jsonObject.getBoolean("is_active")
        offer.coverUrl = jsonObject.getStringOrEmpty("cover_url")
        offer.shareUrl = jsonObject.getStringOrEmpty("share_url")

        offer.likes = jsonObject.getInt("likes_count") ?: 0
        offer.favorite = jsonObject.getBoolean("is_liked")
        // comments_count is stored as rating, defaulting to 0.
        offer.rating = jsonObject.getInt("comments_count") ?: 0

        jsonObject.getJsonObject("place")?.let {
            offer.venue = Business().apply {
                // A place without an id still produces a Business, with businessId 0, and its
                // rating becomes 0.0 when absent.
                businessId = it.getInt("id") ?: 0
                name = it.getStringOrEmpty("name")
                address = it.getStringOrEmpty("address")
                logoUrl = it.getStringOrEmpty("logo_url")
                rating = it.getDouble("rating") ?: 0.0
            }
        }

        // Every tag element must be readable as a string; a nested object or array inside "tags"
        // makes the parse throw.
        jsonObject.getJsonArray("tags")?.let { array ->
            array.map { it.asString }
                    .also { offer.listOfTags = it }
        }

        offer.hash = jsonObject.getStringOrEmpty("code");

        // Parsed photos are appended to offer.listOfPhotos. A non-object element throws rather than
        // being skipped.
        jsonObject.getJsonArray("photos")?.let { array ->
            array.map { it.asJsonObject }
                    .mapNotNull {
                        val photo = OfferSummary()
                        // Photos without an id are skipped
                        val id = it.getInt("id") ?: return@mapNotNull null
                        photo.id = id
                        // Detail photos carry only the id and the two URLs, with no like or
                        // comment counts.
                        photo.name = it.getStringOrEmpty("thumb_url")
                        photo.type = it.getStringOrEmpty("detail_url")
                        photo
                    }.map { offer.listOfPhotos.add(it) }
        }

        return response
    }
}
