/*
 * Converts a followed-places JSON object into a PlaceListResponse, turning each items entry into a
 * Business with its categories and its follower Users, then reading max_offset from pagination.
 * Core fields are read with direct Gson accessors, so one missing key among them throws and fails
 * the whole list. These are id, name, price_level, is_followed and followers, plus each follower's
 * id and full_name. Logo, background, share URL, rating and categories fall back to defaults
 * instead.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.PlaceListResponse
import com.symeren.android.model.filter.Category
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.model.user.User
import com.symeren.android.util.getDouble
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

/**
 * Parses following places response json
 */
class PlaceListParser3 : JsonDeserializer<PlaceListResponse> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PlaceListResponse = parsePlaceList(json!!, typeOfT, context)

    private fun parsePlaceList(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = PlaceListResponse().apply {
        val jsonObject = json.asJsonObject
        jsonObject["items"].asJsonArray.map {
            it.asJsonObject
        }.forEach {
            val listItem = Business().apply {
                businessId = it["id"].asInt
                name = it["name"].asString
                priceLevel = it["price_level"].asInt

                // When categories is absent, getJsonArray gives null and the safe calls add
                // nothing.
                it.getJsonArray("categories")?.map { it.asJsonObject }?.forEach {
                    categories += Category().apply { name = it.getStringOrEmpty("name") }
                }

                logoUrl = it.getStringOrEmpty("logo_url")
                backgroundUrl = it.getStringOrEmpty("background_url")
                following = it["is_followed"].asBoolean
                // followed copies the same is_followed value as following, so both flags agree
                // after parsing.
                followed = following
                // A missing rating becomes 0.0 rather than skipping the place.
                rating = it.getDouble("rating") ?: 0.0
                shareUrl = it.getStringOrEmpty("share_url")
                // Followers are appended in array order; an empty array adds none, while a missing
                // followers key throws.
                it["followers"].asJsonArray.map {
                    it.asJsonObject
                }.forEach {
                    followers.add(User().apply {
                        userId = it["id"].asInt
                        name = it["full_name"].asString
                        avatarUrl = it.getStringOrEmpty("avatar_url")
                    })
                }
            }

            listOfPlaces.add(listItem)
        }
        val max_offset = jsonObject["pagination"].asJsonObject["max_offset"].asInt
        offsetPagination = OffsetPagination(max_offset)
    }
}
