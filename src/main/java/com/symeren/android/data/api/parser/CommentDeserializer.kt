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

/**
 * viewerId is passed to isMessageTooLong for the parsed comment.
 */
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

        // A missing id, likes_count, created_at, client or client id throws and fails the whole
        // response. CommentPageDeserializer skips such items instead.
        comment.commentId = getInt(jsonObj, "id")
            ?: throw IllegalStateException("")
        comment.message = getStringOrEmpty(jsonObj, "text")

        comment.likeCount = getInt(jsonObj, "likes_count")
            ?: throw IllegalStateException("")
        comment.timestamp = getLong(jsonObj, "created_at")
            ?: throw IllegalStateException("")

        comment.disliked = getBoolean(jsonObj, "is_liked")
        // Both flags come from "is_liked". liked copies disliked, so this line must stay after the
        // one above.
        comment.liked = comment.disliked

        comment.flagged = comment.isMessageTooLong(viewerId)

        val client = getJsonObject(jsonObj, "client")
            ?: throw IllegalStateException("")

        comment.position = getInt(client, "id")
            ?: throw IllegalStateException("")
        comment.userFullName = getStringOrEmpty(client, "full_name")
        comment.userName = getStringOrEmpty(client, "user_name")
        comment.avatarUrl = getStringOrEmpty(client, "avatar_url")
        // A missing "is_me" follows whatever getBoolean returns for an absent key.
        comment.verified = getBoolean(client, "is_me")


        commentHolder.comment = comment
        return commentHolder
    }
}
