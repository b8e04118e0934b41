/*
 * Turns one comment JSON object into a CommentHolder that wraps a single Comment, using the viewer
 * id given at construction. A missing id, likes count, timestamp, client object or client id
 * throws IllegalStateException, which leaves deserialize and fails the whole parse. String fields
 * fall back through getStringOrEmpty instead of failing.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.CommentHolder
import com.symeren.android.model.comment.Comment
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class CommentDeserializer(

    private val viewerId: Int
) : JsonDeserializer<CommentHolder> {

    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): CommentHolder {

        val commentHolder = CommentHolder()

        val jsonObj = json.asJsonObject
        val comment = Comment()

        comment.commentId = jsonObj.getInt("id")
            ?: throw IllegalStateException("")
        comment.message = jsonObj.getStringOrEmpty("text")

        comment.likeCount = jsonObj.getInt("likes_count")
            ?: throw IllegalStateException("")
        comment.timestamp = jsonObj.getLong("created_at")
            ?: throw IllegalStateException("")

        comment.disliked = jsonObj.getBoolean("is_liked")
        // Both liked and disliked take the same is_liked value.
        comment.liked = comment.disliked

        // Runs after message is set, since isMessageTooLong is called on the comment with the
        // viewer id kept from the constructor.
        comment.flagged = comment.isMessageTooLong(viewerId)

        val client = jsonObj.getJsonObject("client")
            ?: throw IllegalStateException("")

        // position takes the client's id, not the comment's own id read above.
        comment.position = client.getInt("id")
            ?: throw IllegalStateException("")
        comment.userFullName = client.getStringOrEmpty("full_name")
        comment.userName = client.getStringOrEmpty("user_name")
        comment.avatarUrl = client.getStringOrEmpty("avatar_url")
        comment.verified = client.getBoolean("is_me")


        commentHolder.comment = comment
        return commentHolder
    }
}
