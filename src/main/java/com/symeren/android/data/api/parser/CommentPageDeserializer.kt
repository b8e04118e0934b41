/*
 * Parses a page of comments: each entry of the items array is mapped to a Comment the same way as
 * a single comment, and the page gets an OffsetPagination built from pagination.max_offset. Unlike
 * the single-comment parser, a missing id, likes count, timestamp, client object or client id
 * drops only that entry instead of failing, so the list can be shorter than items. The pagination
 * field has no such fallback.
 */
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

            val commentObj = item.asJsonObject

            val comment = Comment()

            // A continue throws away the partly filled Comment, because it is only added at the
            // end of the loop body; with three items where one lacks likes_count, two comments are
            // kept.
            comment.commentId = commentObj.getInt("id")
                ?: continue

            comment.message = commentObj.getStringOrEmpty("text")

            comment.likeCount = commentObj.getInt("likes_count")
                ?: continue
            comment.timestamp = commentObj.getLong("created_at")
                ?: continue

            comment.disliked = commentObj.getBoolean("is_liked")
            comment.liked = comment.disliked

            // Uses the viewer id from the constructor; message is already set above.
            comment.flagged = comment.isMessageTooLong(viewerId)

            val client = commentObj.getJsonObject("client")
                ?: continue

            comment.position = client.getInt("id")
                ?: continue
            comment.userFullName = client.getStringOrEmpty("full_name")
            comment.userName = client.getStringOrEmpty("user_name")
            comment.avatarUrl = client.getStringOrEmpty("avatar_url")
            comment.verified = client.getBoolean("is_me")


            commentPage.listOfComments.add(comment)
        }

        commentPage.offsetPagination = OffsetPagination(
            maxOffset = jsonObj.get("pagination")
                .asJsonObject.get("max_offset").asInt
        )

        return commentPage
    }
}
