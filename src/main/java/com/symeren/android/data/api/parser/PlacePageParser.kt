/*
 * Turns a paged place search response into a PlacePageResult. Every items entry with an id becomes
 * a Business with a name, address, logo and rating, and the pagination max_offset becomes the
 * result's OffsetPagination.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.PlacePageResult
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.getDouble
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class PlacePageParser : JsonDeserializer<PlacePageResult> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PlacePageResult {
        val jsonObject = json.asJsonObject
        val result = PlacePageResult()
        jsonObject["items"].asJsonArray.forEach { it ->
            val element = it.asJsonObject
            val business = Business()
            // An entry without an id is dropped; all other fields are optional.
            business.businessId = element.getInt("id") ?: return@forEach
            business.name = element.getStringOrEmpty("name")
            business.address = element.getStringOrEmpty("address")
            business.logoUrl = element.getStringOrEmpty("logo_url")
            // A missing rating becomes 0.0, so unrated places cannot be told apart from ones rated
            // zero.
            business.rating = element.getDouble("rating") ?: 0.0
            result.listOfPlaces.add(business)
        }
        // This is read after the loop, and a missing pagination object throws.
        result.offsetPagination =
            OffsetPagination(jsonObject["pagination"].asJsonObject["max_offset"].asInt)
        return result

    }
}
