package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.CommentPage
import com.symeren.android.model.comment.Comment
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

/**
 * Maps each item the same way as CommentDeserializer, with the same viewerId use.
 */
class CommentPageDeserializer(

    private val viewerId: Int
) : JsonDeserializer<CommentPage> {

    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): CommentPage {

        val commentPage = CommentPage()

        val jsonObj = json.asJsonObject


        // Items missing a required field are skipped.
        for (item in jsonObj.get("items").asJsonArray) {

            // A non-object item throws and fails the whole page. A missing field only skips that
            // item.
            val commentObj = item.asJsonObject

            val comment = Comment()

            // Each continue drops only this comment. Fields already set on the discarded Comment
            // go nowhere.
            comment.commentId = getInt(commentObj, "id")
                ?: continue

            comment.message = getStringOrEmpty(commentObj, "text")

            comment.likeCount = getInt(commentObj, "likes_count")
                ?: continue
            comment.timestamp = getLong(commentObj, "created_at")
                ?: continue

            comment.disliked = getBoolean(commentObj, "is_liked")
            comment.liked = comment.disliked

            comment.flagged = comment.isMessageTooLong(viewerId)

            val client = getJsonObject(commentObj, "client")
                ?: continue

            comment.position = getInt(client, "id")
                ?: continue
            comment.userFullName = getStringOrEmpty(client, "full_name")
            comment.userName = getStringOrEmpty(client, "user_name")
            comment.avatarUrl = getStringOrEmpty(client, "avatar_url")
            comment.verified = getBoolean(client, "is_me")


            // Only fully read comments are added, so the list can be shorter than "items".
            commentPage.comments.add(comment)
        }

        // "pagination.max_offset" is required. If it is absent the whole page throws, even when
        // every item parsed.
        commentPage.pagination = OffsetPagination(
            maxItemOffset = jsonObj.get("pagination")
                .asJsonObject.get("max_offset").asInt
        )

        return commentPage
    }
}
