/*
 * Builds a NewsDetailsList from one news JSON object by appending three entries in order: a
 * NewsAttachment with the main fields, a MediaItem holding the body URL, and a ReactionState
 * copied from the attachment. The later entries read values already stored on the attachment, so
 * the attachment must be filled first. A missing id, created_at, comments_count, content or place
 * throws and aborts the parse. The other fields fall back to empty strings, null or 0.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.NewsDetailsList
import com.symeren.android.model.feed.ContentType
import com.symeren.android.model.place.Business
import com.symeren.android.ui.main.details.news.adapter.attachment.MediaItem
import com.symeren.android.ui.main.details.news.adapter.attachment.NewsAttachment
import com.symeren.android.ui.main.details.news.adapter.attachment.ReactionState
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

@Suppress("DEPRECATION")
class NewsItemDeserializer : JsonDeserializer<NewsDetailsList> {

    private fun parseNewsItem(json: JsonElement, type: Type?, context: JsonDeserializationContext?): NewsDetailsList{
        val jsonObject = json.asJsonObject
        val result = NewsDetailsList()

        val attachment = NewsAttachment()
        attachment.index = jsonObject.getInt("id")
            ?: throw IllegalArgumentException("${NewsItemDeserializer::class.java} no id")
        attachment.title = jsonObject.getStringOrEmpty("title")
        attachment.timestamp = jsonObject.getLong("created_at")
            ?: throw IllegalArgumentException("${NewsItemDeserializer::class.java} no createdAt time")
        // Case-insensitive match against the ContentType constant names; no match, including an
        // absent content_type, leaves contentType null.
        attachment.contentType = ContentType.values().firstOrNull {
            it.name.equals(jsonObject.getStringOrEmpty("content_type"), true)
        }
        // duration carries the comment count and fileSize below carries the like count; the
        // ReactionState reads both back from these fields.
        attachment.duration = jsonObject.getInt("comments_count")
            ?: error("No comments count")
        jsonObject.getJsonObject("content")
            ?.let {
                attachment.previewUrl = it.getStringOrEmpty("preview_url")
                attachment.fileUrl = it.getStringOrEmpty("file_url")
            }
            ?: throw IllegalArgumentException("${NewsItemDeserializer::class.java} no content")
        attachment.fileSize = jsonObject.getInt("likes_count") ?: 0
        attachment.playable = jsonObject.getBoolean("is_liked")
        attachment.cached = attachment.playable

        jsonObject.getJsonObject("place")
            ?.let {
                val source = Business()
                // A place without an id still parses, with businessId 0.
                source.businessId = it.getInt("id") ?: 0
                source.name = it.getStringOrEmpty("name")
                source.logoUrl = it.getStringOrEmpty("logo_url")
                attachment.source = source
            }
            ?: throw IllegalArgumentException("${NewsItemDeserializer::class.java} no place")

        result.listOfNewsDetails.add(attachment)

        // The text entry reuses the news id as its index and carries only the body URL.
        val newsText = MediaItem()
        newsText.index = attachment.index
        newsText.url = jsonObject.getStringOrEmpty("body_url")
        result.listOfNewsDetails.add(newsText)

        // Both liked and disliked take the is_liked value; for likes_count 12 and comments_count 3
        // the reaction gets count 12 and baseCount 3.
        val newsReaction = ReactionState()
        newsReaction.position = attachment.index
        newsReaction.timestamp = attachment.timestamp
        newsReaction.disliked = attachment.playable
        newsReaction.liked = newsReaction.disliked
        newsReaction.count = attachment.fileSize
        newsReaction.baseCount = attachment.duration
        result.listOfNewsDetails.add(newsReaction)

        return result
    }

    override
    fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): NewsDetailsList {
        return parseNewsItem(json, type, context)
    }
}
