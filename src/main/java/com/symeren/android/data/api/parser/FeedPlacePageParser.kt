/*
 * Parses a paged response of offers tied to places into a FeedPlacePageResult. It follows the same
 * steps as the plain feed parser, but it also requires each offer's code and fills in the business
 * name. Entries are dropped when the id, code or nested place is absent, and the remaining ones
 * keep their server order.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.FeedPlacePageResult
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

class FeedPlacePageParser : JsonDeserializer<FeedPlacePageResult> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): FeedPlacePageResult {
        val jsonObject = json.asJsonObject
        val result = FeedPlacePageResult()
        jsonObject["items"].asJsonArray.forEach { it ->
            val element = it.asJsonObject
            val offer = Offer()
            offer.id = element.getInt("id") ?: return@forEach
            offer.name = element.getStringOrEmpty("name")
            // An item whose code yields null is skipped entirely rather than kept with an empty
            // hash.
            offer.hash = element.getStringOrNull("code") ?: return@forEach
            val place = element.getJsonObject("place") ?: return@forEach
            val business = Business()
            val address = place.getStringOrEmpty("address")
            val addressZh = place.getStringOrEmpty("address_zh")
            // An empty address falls back to address_zh; if both are empty, the address stays
            // empty.
            business.address = address.ifEmpty { addressZh }
            business.logoUrl = place.getStringOrEmpty("logo_url")
            business.name = place.getStringOrEmpty("name")
            offer.place = business
            result.listOfOffers.add(offer)
        }
        result.offsetPagination =
            OffsetPagination(jsonObject["pagination"].asJsonObject["max_offset"].asInt)
        return result
    }
}
