/*
 * Parses one page of the offers feed into a FeedOffersPage for Gson. Each object in items becomes
 * an Offer tagged as ResourceType.OFFER, optionally linked to a Business built from its place
 * object. It is also given its tags, code, amount and total price, and only fully read offers
 * reach listOfOffers. The max_offset of the pagination object supplies the page's
 * OffsetPagination, and both items and pagination are read without null checks.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.FeedOffersPage
import com.symeren.android.model.place.Business
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class OffersParser : JsonDeserializer<FeedOffersPage> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): FeedOffersPage {
        return parseOffers(json, type, context)
    }

    private fun parseOffers(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): FeedOffersPage {
        val parsed = FeedOffersPage()
        val rootJsonObject = json.asJsonObject

        // Items
        rootJsonObject.get("items").asJsonArray.forEach { item ->
            val itemData = item.asJsonObject
            val offer = Offer().apply {
                // A missing id skips the item through return@forEach, while other numeric fields
                // fall back to 0 instead. For example, an item with id 7 and no likes_count is
                // kept with likesCount 0.
                this.id = itemData.getInt("id") ?: return@forEach
                this.feedType = ResourceType.OFFER
                this.name = itemData.getStringOrEmpty("name")
                this.description = itemData.getStringOrEmpty("description")
                this.schedule = itemData.getStringOrEmpty("subtitle")
                this.type = itemData.getStringOrEmpty("offer_type")
                this.isActive = itemData.getBoolean("is_active")
                // createdAt is read as a Long and defaults to 0 when it cannot be read.
                this.createdAt = itemData.getLong("created_at") ?: 0
                this.coverUrl = itemData.getStringOrEmpty("feed_cover_url")
                this.shareUrl = itemData.getStringOrEmpty("share_url")
                this.likesCount = itemData.getInt("likes_count") ?: 0
                this.likedState = itemData.getBoolean("is_liked")
                this.deal = itemData.getStringOrEmpty("deal")
                this.localLikedState = this.isLiked
            }
            // An offer whose place has no id is skipped
            itemData.getJsonObject("place")?.apply {
                val business = Business()
                business.businessId = this.getInt("id") ?: return@forEach
                business.name = this.getStringOrEmpty("name")
                business.logoUrl = this.getStringOrEmpty("logo_url")
                // When there is no place object this block is skipped, and offer.place is left as
                // Offer() created it.
                offer.place = business
            }
            // A missing or null tags key leaves the tags unset. Each tag is read with asString.
            itemData.getJsonArray("tags")?.let { offer.listOfTags = it.map { t -> t.asString } }
            offer.hash = itemData.getStringOrEmpty("code")
            // The amount goes through setAmount rather than a property, and an unreadable amount
            // is passed as 0.
            offer.setAmount(itemData.getInt("amount") ?: 0)
            offer.price = itemData.getInt("total_price") ?: 0

            // This line is reached only if neither id lookup above returned early.
            parsed.listOfOffers += offer
        }

        // Pagination
        rootJsonObject.get("pagination").asJsonObject.apply {
            val offsetPagination = OffsetPagination(get("max_offset").asInt)
            parsed.offsetPagination = offsetPagination
        }

        return parsed
    }
}
