/*
 * Deserializes a top-level JSON array of places into a PlaceList of Business objects, each with
 * its categories and a list of follower Users. Most fields are read with get and the as*
 * accessors, so a missing or mistyped id, name, price level, follow flag, rating or followers
 * array throws and fails the whole list. Only the categories array and the URL fields are allowed
 * to be absent.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.PlaceList
import com.symeren.android.model.filter.Category
import com.symeren.android.model.place.Business
import com.symeren.android.model.user.User
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class PlaceListParser: JsonDeserializer<PlaceList> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PlaceList {
        val placeListResponse = PlaceList()
        val jsonArray = json.asJsonArray.map {
            it.asJsonObject
        }
        for (item in jsonArray) {
            val business = Business()
            val id = item.get("id")
            business.businessId = id.asInt
            val name = item.get("name")
            business.name = name.asString
            val priceLevel = item.get("price_level")
            business.priceLevel = priceLevel.asInt
            // Categories are optional, and from each entry only the name is kept.
            item.getJsonArray("categories")?.let { categories ->
                for (catJson in categories.map { it.asJsonObject }) {
                    val category = Category()
                    category.name = catJson.getStringOrEmpty("name")
                    business.categories += category
                }
            }
            business.logoUrl = item.getStringOrEmpty("logo_url")
            business.backgroundUrl = item.getStringOrEmpty("background_url")
            business.shareUrl = item.getStringOrEmpty("share_url")
            val isFollowed = item.get("is_followed")
            business.followed = isFollowed.asBoolean
            business.following = business.isFollowed
            val rating = item.get("rating")
            business.rating = rating.asDouble

            // Followers must be an array of objects. Each one becomes a User with a required id
            // and full name, and an avatar URL read through getStringOrEmpty.
            val followersElem = item.get("followers")
            for (follower in followersElem.asJsonArray.map{it.asJsonObject}) {
                val user = User()

                val userId = follower.get("id")
                user.userId = userId.asInt
                val fullName = follower.get("full_name")
                user.name = fullName.asString
                user.avatarUrl = follower.getStringOrEmpty("avatar_url")

                business.followers.add(user)
            }
            // Places are appended in array order, so the list keeps the server's ordering.
            placeListResponse.listOfPlaces.add(business)
        }
        return placeListResponse
    }
}
