/*
 * Builds an EventFilterRequest for Gson from a filter-options JSON object. Each categories entry
 * becomes a Category appended to the request's filter. Each price_levels element is appended to
 * its prices as an int. Either array may be absent, and then that list stays as the new request
 * created it.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.EventFilterRequest
import com.symeren.android.model.filter.Category
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class CategoriesParser : JsonDeserializer<EventFilterRequest> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): EventFilterRequest {
        return parseCategories(json, type, context)
    }

    private fun parseCategories(json: JsonElement, type: Type?, context: JsonDeserializationContext?): EventFilterRequest {
        val parsed = EventFilterRequest()
        val rootJsonObject = json.asJsonObject

        // Categories
        val filter = parsed.filter
        // An entry whose id cannot be read gets id 0 rather than being skipped.
        rootJsonObject.getJsonArray("categories")?.forEach { cat ->
            filter.categories.add(Category().apply {
                this.id = cat.asJsonObject.getInt("id") ?: 0
                this.name = cat.asJsonObject.getStringOrEmpty("name")
            })
        }
        // Price levels
        rootJsonObject.getJsonArray("price_levels")?.forEach { item ->
            filter.prices.add(item.asInt)
        }

        return parsed
    }
}
