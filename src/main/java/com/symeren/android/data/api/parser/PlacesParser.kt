/*
 * Parses one page of places into a PlacesPage for Gson. Each object in items becomes a Business
 * with its category names and follower users, and the max_offset of the pagination object supplies
 * the OffsetPagination. Unlike the other page parsers, most fields here are read with
 * get(...).asX. A missing field therefore does not skip the item; the whole parse throws instead.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.PlacesPage
import com.symeren.android.model.place.Business
import com.symeren.android.model.filter.Category
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.user.User
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class PlacesParser : JsonDeserializer<PlacesPage> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): PlacesPage {
        return parsePlaces(json, type, context)
    }

    private fun parsePlaces(json: JsonElement, type: Type?, context: JsonDeserializationContext?): PlacesPage {
        val parsed = PlacesPage()
        val rootJsonObject = json.asJsonObject

        // Items
        rootJsonObject.get("items").asJsonArray.forEach { item ->
            val itemData = item.asJsonObject
            val business = Business().apply {
                // id, name, price_level, is_followed and rating must be present and non-null. For
                // a missing key get returns null, and the asX call then throws and ends the parse.
                this.businessId = itemData.get("id").asInt
                this.name = itemData.get("name").asString
                this.priceLevel = itemData.get("price_level").asInt
                // Set categories
                itemData.getJsonArray("categories")?.forEach { category ->
                    this.categories += Category().apply {
                        // Only each category's name is kept. Its id is not read, so these
                        // categories keep whatever id Category() starts with.
                        name = category.asJsonObject.getStringOrEmpty("name")
                    }
                }
                this.logoUrl = itemData.getStringOrEmpty("logo_url")
                this.backgroundUrl = itemData.getStringOrEmpty("background_url")
                this.followed = itemData.get("is_followed").asBoolean
                this.following = this.followed
                this.rating = itemData.get("rating").asDouble
                this.shareUrl = itemData.getStringOrEmpty("share_url")
            }
            // Set followers
            itemData.get("followers").asJsonArray.forEach { follower ->
                val followerData = follower.asJsonObject
                business.followers.add(
                    User().apply {
                        userId = followerData.get("id").asInt
                        name = followerData.get("full_name").asString
                        avatarUrl = followerData.getStringOrEmpty("avatar_url")
                    }
                )
            }
            parsed.listOfPlaces += business
        }

        // Pagination
        rootJsonObject.get("pagination").asJsonObject.apply {
            val offsetPagination = OffsetPagination(get("max_offset").asInt)
            parsed.offsetPagination = offsetPagination
        }

        return parsed
    }
}
