/*
 * Turns a comment-list JSON object into a CommentListResponse. Each entry of the items array
 * becomes a Review, which may carry a User built from its client object, and the pagination object
 * supplies the max offset. The parser holds the current user's id from construction and passes it
 * to isTextLongerThan for every review. An entry lacking an id, rating or created_at is dropped
 * without failing the parse, but a client object without an id aborts the whole parse.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.CommentListResponse
import com.symeren.android.model.Review
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.user.User
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

/**
 * Parses reviews response JSON
 */
class CommentListParser(private val currentUserId: Int) : JsonDeserializer<CommentListResponse> {
    /**
     * Gson hands in a nullable element, and the !! makes a null body throw a NullPointerException
     * instead of yielding an empty response.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CommentListResponse = parseCommentList(json!!, typeOfT, context)

    private fun parseCommentList(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = CommentListResponse().apply {
        val jsonObject = json.asJsonObject

        jsonObject["items"].asJsonArray.map {
            it.asJsonObject
        }.forEach {
            val listItem = Review().apply {
                // return@forEach leaves only the current element's lambda, so a null id skips this
                // review: it is never added to listOfReviews, and the loop goes on with the next
                // item.
                reviewId = it.getInt("id") ?: return@forEach
                text = it.getStringOrEmpty("text")
                likeCount = it.getInt("rating") ?: return@forEach
                // Unlike rating, a missing likes_count does not drop the review; it is stored as
                // 0.
                score = it.getInt("likes_count") ?: 0
                timestamp = it.getLong("created_at") ?: return@forEach
                disliked = it.getBoolean("is_liked")
                // This records the liked value as received, alongside disliked.
                liked = disliked
                hidden = isTextLongerThan(currentUserId)

                val user = it.getJsonObject("client")
                user?.let {
                    this.user = User().apply {
                        // error throws IllegalStateException, which escapes deserialize and fails
                        // the entire list rather than just this item.
                        userId = it.getInt("id") ?: error("User's id is 0")
                        name = user.getStringOrEmpty("full_name")
                        // The gender string is matched against the enum names ignoring case; an
                        // unknown or empty value leaves gender null.
                        gender = User.Gender.values().firstOrNull { it.name.equals(user.getStringOrEmpty("gender"), true) }
                        avatarUrl = user.getStringOrEmpty("avatar_url")
                    }
                }
            }
            listOfReviews.add(listItem)
        }

        // A missing pagination object or max_offset makes this chain throw, even when every item
        // parsed.
        val max_offset = jsonObject["pagination"].asJsonObject["max_offset"].asInt
        offsetPagination = OffsetPagination(max_offset)
    }
}
