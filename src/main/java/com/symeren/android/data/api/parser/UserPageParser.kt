/*
 * Builds a PeopleSearchResponse from a paged user search response. Each items entry becomes a User
 * with an id, full name, avatar and user name, and the pagination max_offset is read afterwards.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.PeopleSearchResponse
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.user.User
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class UserPageParser : JsonDeserializer<PeopleSearchResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PeopleSearchResponse {
        val jsonObject = json.asJsonObject
        val result = PeopleSearchResponse()
        jsonObject["items"].asJsonArray.forEach { it ->
            val element = it.asJsonObject
            val user = User()
            // Only the id is required: a user without one is left out, while missing text fields
            // become empty strings.
            user.userId = element.getInt("id") ?: return@forEach
            user.name = element.getStringOrEmpty("full_name")
            user.avatarUrl = element.getStringOrEmpty("avatar_url")
            user.userName = element.getStringOrEmpty("user_name")
            result.listOfUsers.add(user)
        }
        // This is set only after all items, and a missing pagination object throws.
        result.offsetPagination =
            OffsetPagination(jsonObject["pagination"].asJsonObject["max_offset"].asInt)
        return result
    }
}
