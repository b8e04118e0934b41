/*
 * Builds a FeedPageResult from a paged offers response. Each items entry becomes an Offer with a
 * Business built from its nested place, and the pagination max_offset becomes the result's
 * OffsetPagination. Entries lacking an id or a place object are skipped silently.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.FeedPageResult
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class FeedPageParser : JsonDeserializer<FeedPageResult> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): FeedPageResult {
        val jsonObject = json.asJsonObject
        val result = FeedPageResult()
        jsonObject["items"].asJsonArray.forEach { it ->
            val element = it.asJsonObject
            val offer = Offer()
            offer.id = element.getInt("id") ?: return@forEach
            offer.name = element.getStringOrEmpty("name")
            val place = element.getJsonObject("place") ?: return@forEach
            val business = Business()
            val address = place.getStringOrEmpty("address")
            val addressZh = place.getStringOrEmpty("address_zh")
            // Falls back to address_zh only when address is empty; for example, address "" with
            // address_zh "A" gives "A", while a non-empty address wins.
            business.address = address.ifEmpty { addressZh }
            business.logoUrl = place.getStringOrEmpty("logo_url")
            offer.place = business
            result.listOfOffers.add(offer)
        }
        // A missing pagination object throws, even if every item parsed.
        result.offsetPagination =
            OffsetPagination(jsonObject["pagination"].asJsonObject["max_offset"].asInt)
        return result
    }
}
