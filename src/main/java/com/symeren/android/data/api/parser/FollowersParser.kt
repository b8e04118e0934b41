/*
 * Turns a followers response into a FollowersPage. Each object in "items" becomes a FollowUser,
 * appended in the order it appears. The "pagination" object supplies the maximum offset used to
 * build an OffsetPagination.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.FollowersPage
import com.symeren.android.model.follow.FollowUser
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

internal class FollowersParser : JsonDeserializer<FollowersPage> {

  override fun deserialize(
    json: JsonElement,
    type: Type?,
    context: JsonDeserializationContext?
  ): FollowersPage {

    val page = FollowersPage()

    val jsonObject = json.asJsonObject

    val followers = jsonObject.get("items").asJsonArray.map { it.asJsonObject }

    for (follower in followers) {

      val user = FollowUser()

      // An entry without an id is skipped. The other fields use whatever the getters return for
      // missing keys.
      user.userId = follower.getInt("id") ?: continue
      user.displayName = follower.getStringOrEmpty("full_name")
      user.photoUrl = follower.getStringOrEmpty("avatar_url")
      // selected marks the entry that belongs to the current user.
      user.selected = follower.getBoolean("is_me")
      user.following = follower.getBoolean("is_followed")
      // highlighted starts as a copy of following, so the two agree right after parsing.
      user.highlighted = user.following

      page.listOfFollowers.add(user)
    }

    // Unlike the feed parser, pagination is required here. If "pagination" or its "max_offset" is
    // missing, Gson's accessors throw and no page is returned.
    val pagination = jsonObject.get("pagination").asJsonObject

    val maxPagesOffset = pagination.get("max_offset").asInt

    page.offsetPagination = OffsetPagination(maxPagesOffset)

    return page
  }

}
