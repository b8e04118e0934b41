/*
 * Turns one page of a followers JSON response into a FollowersPage2 for Gson. Each object in items
 * becomes a FollowUser appended to the page's list, and the max_offset of the pagination object
 * becomes its OffsetPagination. Both items and pagination must be present, since they are read
 * without null checks.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.FollowersPage2
import com.symeren.android.model.follow.FollowUser
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class FollowersParser2 : JsonDeserializer<FollowersPage2> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): FollowersPage2 {
        return parseFollowers(json, type, context)
    }

    private fun parseFollowers(json: JsonElement, type: Type?, context: JsonDeserializationContext?): FollowersPage2 {
        val parsed = FollowersPage2()
        val rootJsonObject = json.asJsonObject

        // Items
        rootJsonObject.get("items").asJsonArray.forEach { item ->
            val itemData = item.asJsonObject
            val user = FollowUser().apply {
                // return@forEach leaves the apply block and moves on to the next item. A user
                // without an id, or further down without followers_count, is therefore never added
                // to the page.
                this.userId = itemData.getInt("id") ?: return@forEach
                this.displayName = itemData.getStringOrEmpty("full_name")
                this.photoUrl = itemData.getStringOrEmpty("avatar_url")
                this.selected = itemData.getBoolean("is_me")
                this.followerCount = itemData.getInt("followers_count") ?: return@forEach
                this.following = itemData.getBoolean("is_followed")
                this.highlighted = this.following
            }
            parsed.listOfFollowers += user
        }

        // Pagination
        rootJsonObject.get("pagination").asJsonObject.apply {
            // max_offset must be numeric, because asInt throws otherwise.
            val offsetPagination = OffsetPagination(get("max_offset").asInt)
            parsed.offsetPagination = offsetPagination
        }

        return parsed
    }
}
