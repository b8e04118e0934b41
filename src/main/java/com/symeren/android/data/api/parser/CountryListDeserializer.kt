/*
 * Maps a JSON array of country objects to a ResourceItemList of Country items in array order,
 * taking each id from alpha3 and each name from name.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.ResourceItemList
import com.symeren.android.model.country.Country
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class CountryListDeserializer : JsonDeserializer<ResourceItemList> {

    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): ResourceItemList {

        val resourceItemList = ResourceItemList()

        for (item in json.asJsonArray) {
            // Each element must be an object; any other element makes asJsonObject throw and ends
            // the parse.
            val countryObj = item.asJsonObject
            val country = Country()

            country.id = countryObj.getStringOrEmpty("alpha3")
            country.name = countryObj.getStringOrEmpty("name")

            resourceItemList.items.add(country)
        }

        return resourceItemList
    }
}
