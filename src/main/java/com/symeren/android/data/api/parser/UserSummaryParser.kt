package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.PublicProfileResponse
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class UserSummaryParser : JsonDeserializer<PublicProfileResponse> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = parseUserSummary(json, type, context)

    /**
     * Strings fall back to empty and counts to 0, so a sparse object still produces a profile.
     */
    private fun parseUserSummary(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = PublicProfileResponse().apply {
        val jsonObject = json.asJsonObject
        profile.apply {
            // Unlike UserProfileParser, a missing id does not throw here. It becomes 0.
            userId = getInt(jsonObject, "id") ?: 0
            name = getStringOrEmpty(jsonObject, "full_name")
            userName = getStringOrEmpty(jsonObject, "user_name")
            avatarUrl = getStringOrEmpty(jsonObject, "avatar_url")
            bio = getStringOrEmpty(jsonObject, "info")
            facebookId = getStringOrEmpty(jsonObject, "facebook_id")
            wechatId = getStringOrEmpty(jsonObject, "wechat_id")
            followingPlacesCount = getInt(jsonObject, "following_places_count") ?: 0
            followerCount = getInt(jsonObject, "followers_count") ?: 0
            followingCount = getInt(jsonObject, "followings_count") ?: 0
            // These flags are taken as sent by the server, including is_me.
            followed = getBoolean(jsonObject, "is_followed")
            blocked = getBoolean(jsonObject, "is_blocked")
            blockedByClient = getBoolean(jsonObject, "is_blocked_by_client")
            isMe = getBoolean(jsonObject, "is_me")
        }
    }
}
