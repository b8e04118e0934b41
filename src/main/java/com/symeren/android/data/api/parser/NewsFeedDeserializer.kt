/*
 * Converts a news feed response into a NewsPage2. Each "items" object becomes a FeedNews tagged as
 * a news resource, and "pagination.max_offset" becomes the OffsetPagination. deserialize only
 * delegates to parseNewsFeed. An article is kept only if it has an id, a "content" object, a known
 * content_type, a "place" object with an id, and a created_at time. Failing any of these skips
 * just that article, while a malformed items array or missing pagination throws.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.NewsPage2
import com.symeren.android.model.feed.ContentType
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class NewsFeedDeserializer : JsonDeserializer<NewsPage2> {

    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): NewsPage2 {
        return parseNewsFeed(json, type, context)
    }

    private fun parseNewsFeed(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): NewsPage2 {
        val newsPage = NewsPage2()
        val jo = json.asJsonObject
        // Any entry that is not a JSON object throws here rather than being skipped.
        jo["items"].asJsonArray.map { it.asJsonObject }.forEach {
            val article = FeedNews()

            val id = it.getInt("id") ?: return@forEach
            article.id = id

            article.name = it.getStringOrEmpty("title")
            article.likeCountRaw = it.getInt("likes_count") ?: 0
            article.description = it.getStringOrEmpty("short_description")
            article.viewCountRaw = it.getInt("comments_count") ?: 0

            // Content is required. Its URLs are read before the content type and place checks, so
            // a later skip discards them along with the article.
            val contentNode = it.getJsonObject("content") ?: return@forEach

            article.fileUrl = contentNode.getStringOrEmpty("file_url")
            article.previewUrl = contentNode.getStringOrEmpty("preview_url")
            article.resourceType = ResourceType.NEWS

            // content_type is read from the item itself, not from the content node.
            val contentTypeString = it.getStringOrEmpty("content_type")
            // Case-insensitive match against ContentType constant names. When nothing matches, the
            // article is dropped.
            val contentType = ContentType.values().firstOrNull { value ->
                value.name.equals(contentTypeString, ignoreCase = true)
            } ?: return@forEach

            article.contentType = contentType
            article.dislikedFlag = it.getBoolean("is_liked")
            article.likedFlag = article.isDisliked
            article.shareUrl = it.getStringOrEmpty("share_url")

            // Unlike in the event and offer parsers, the place is mandatory here.
            val authorNode = it.getJsonObject("place") ?: return@forEach

            val author = Business().also {
                // also is inline, so this return@forEach leaves the also block and skips the whole
                // article, not just the author fields.
                val authorId = authorNode.getInt("id") ?: return@forEach
                it.businessId = authorId
                it.name = authorNode.getStringOrEmpty("name")
                it.logoUrl = authorNode.getStringOrEmpty("logo_url")
            }
            article.author = author

            // Checked last, so a missing created_at drops an article after all its other fields
            // were filled; the object is simply discarded.
            val publishedAt = it.getLong("created_at") ?: return@forEach

            article.publishedAt = publishedAt

            newsPage.listOfNews.add(article)
        }

        // Required: a missing pagination object or max_offset throws after the item loop.
        val maxOffset = jo["pagination"].asJsonObject["max_offset"].asInt
        val pagination = OffsetPagination(maxOffset)
        newsPage.offsetPagination = pagination

        return newsPage
    }
}
