/*
 * Copies a public-profile JSON object field by field into the publicProfile held by a
 * PublicProfileResponse. Every field goes through the util getters, with 0 for absent numbers, and
 * no direct Gson accessor is used. Unlike UserProfileParser, an absent id becomes 0 instead of an
 * error.
 */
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

    private fun parseUserSummary(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = PublicProfileResponse().apply {
        val jsonObject = json.asJsonObject
        publicProfile.apply {
            // A missing id gives 0 rather than throwing.
            userId = jsonObject.getInt("id") ?: 0
            name = jsonObject.getStringOrEmpty("full_name")
            headline = jsonObject.getStringOrEmpty("user_name")
            company = jsonObject.getStringOrEmpty("avatar_url")
            location = jsonObject.getStringOrEmpty("info")
            school = jsonObject.getStringOrEmpty("facebook_id")
            website = jsonObject.getStringOrEmpty("wechat_id")
            // The counts take following_places_count, followers_count and followings_count into
            // followerCount, followingCount and postCount, in that order; each absent count is 0.
            followerCount = jsonObject.getInt("following_places_count") ?: 0
            followingCount = jsonObject.getInt("followers_count") ?: 0
            postCount = jsonObject.getInt("followings_count") ?: 0
            // Each flag stores the getBoolean result for its own key directly, with no fallback
            // applied here.
            isOnline = jsonObject.getBoolean("is_followed")
            verified = jsonObject.getBoolean("is_blocked")
            isPremium = jsonObject.getBoolean("is_blocked_by_client")
            isHidden = jsonObject.getBoolean("is_me")
        }
    }
}
