/*
 * Fills the user object already held by a ProfileResponse from a profile JSON object instead of
 * creating a new User. Scalar fields, counts and the country object are copied, with defaults
 * where the getters return null. Each entry of the links array then updates the status of the
 * matching item already in socialLinks, so a link whose type has no such item is ignored. A
 * missing id aborts through error, and a missing links array throws through the direct accessor.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.ProfileResponse
import com.symeren.android.model.country.Country
import com.symeren.android.model.user.StatusType
import com.symeren.android.model.user.User
import com.symeren.android.ui.auth.welcome.SocialNetworksInteractor
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class UserProfileParser : JsonDeserializer<ProfileResponse> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = parseUserProfile(json, type, context)

    private fun parseUserProfile(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = ProfileResponse().apply {
        val jsonObject = json.asJsonObject

        user.apply {
            // error throws IllegalStateException, so a profile without an id never produces a
            // response.
            userId = jsonObject.getInt("id") ?: error("User's id is 0")
            email = jsonObject.getStringOrEmpty("email")
            // country receives the phone string; the country object below goes to location
            // instead.
            country = jsonObject.getStringOrEmpty("phone")
            name = jsonObject.getStringOrEmpty("full_name")
            userName = jsonObject.getStringOrEmpty("user_name")
            avatarUrl = jsonObject.getStringOrEmpty("avatar_url")
            gender = User.Gender.values().firstOrNull { it.name.equals(jsonObject.getStringOrEmpty("gender"), true) }
            bio = jsonObject.getStringOrEmpty("info")
            location = Country().apply {
                val country = jsonObject.getJsonObject("country")
                // With no country object, both id and name of location stay null; otherwise they
                // take alpha3 and name.
                id = country?.let { it.getStringOrEmpty("alpha3") }
                name = country?.let { it.getStringOrEmpty("name") }
            }

            // Absent counts become 0 instead of failing the parse.
            postCount = jsonObject.getInt("following_places_count") ?: 0
            followerCount = jsonObject.getInt("followers_count") ?: 0
            followingCount = jsonObject.getInt("followings_count") ?: 0

            verified = jsonObject.getBoolean("is_personalized")
            birthday = jsonObject.getLong("birthday") ?: 0

            jsonObject["links"].asJsonArray.map { linkArrayElement ->
                linkArrayElement.asJsonObject
            }.forEach { linkElement ->
                val socialNetworkType = SocialNetworksInteractor.LoginType.values().firstOrNull { it.name.equals(linkElement.getStringOrEmpty("type"), true) }
                // The type must match a LoginType name ignoring case; entries of unknown types are
                // dropped.
                socialNetworkType?.let { type ->
                    socialLinks.firstOrNull { it.loginType == type }?.apply {
                        // return@apply leaves the status unchanged when the status string matches
                        // no StatusType, so the link keeps whatever status it had before.
                        this.status = StatusType.values().firstOrNull { it.name.equals(linkElement.getStringOrEmpty("status"), true) }?: return@apply
                    }
                }
            }
        }
    }

}
