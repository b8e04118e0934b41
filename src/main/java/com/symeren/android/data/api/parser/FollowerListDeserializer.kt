/*
 * Reads a JSON array of user objects into a FollowerList of FollowUser entries, in array order.
 * Each element must be an object or asJsonObject throws. Entries without an id are dropped, while
 * the other fields fall back through the getters.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.FollowerList
import com.symeren.android.model.follow.FollowUser
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class FollowerListDeserializer : JsonDeserializer<FollowerList> {
  override fun deserialize(
      json: JsonElement,
      typeOfT: Type?,
      context: JsonDeserializationContext?
  ): FollowerList {
    val followerList = FollowerList()
    val jsonArray = json.asJsonArray
    for (element in jsonArray) {
      val followerJson = element.asJsonObject
      val follower = FollowUser()

      // continue skips the add below, so an entry without an id never reaches the list.
      follower.userId = followerJson.getInt("id") ?: continue
      follower.displayName = followerJson.getStringOrEmpty("full_name")
      follower.photoUrl = followerJson.getStringOrEmpty("avatar_url")
      follower.selected = followerJson.getBoolean("is_me")
      follower.following = followerJson.getBoolean("is_followed")
      // highlighted copies the server's is_followed flag as it was at parse time, and is_me lands
      // in selected.
      follower.highlighted = follower.following

      followerList.listOfFollowers.add(follower)
    }
    return followerList
  }
}
