/*
 * Gson deserializer that builds a NewsPage from an items array and a pagination object. Each item
 * fills a FeedNews, which is appended to listOfNews only at the end of the content block. By then
 * the content type, the place and created_at have all resolved, and a failure on any of them
 * returns from the item's lambda and drops it. Counts default to 0 and texts to empty strings.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.NewsPage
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

class NewsFeedParser : JsonDeserializer<NewsPage> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NewsPage = with(NewsPage()) {
        val rootObject = json.asJsonObject

        rootObject["items"].asJsonArray.map { it.asJsonObject }.forEach { newsObject ->
            FeedNews().apply {
                id = newsObject.getInt("id") ?: return@forEach
                name = newsObject.getStringOrEmpty("title")
                likeCountRaw = newsObject.getInt("likes_count") ?: 0
                description = newsObject.getStringOrEmpty("short_description")
                viewCountRaw = newsObject.getInt("comments_count") ?: 0

                // An item without a content object never reaches the add below, so it is dropped
                // without error as well.
                newsObject.getJsonObject("content")?.also { contentObject ->
                    fileUrl = contentObject.getStringOrEmpty("file_url")
                    previewUrl = contentObject.getStringOrEmpty("preview_url")
                    resourceType = ResourceType.NEWS

                    val targetTypeString = newsObject.getStringOrEmpty("content_type")
                    // content_type is read from the item, not from the content object, and is
                    // matched to a ContentType name ignoring case.
                    contentType = ContentType.values().find { contentType ->
                        contentType.name.equals(targetTypeString, ignoreCase = true)
                    } ?: return@forEach

                    dislikedFlag = newsObject.getBoolean("is_liked")
                    likedFlag = dislikedFlag

                    shareUrl = newsObject.getStringOrEmpty("share_url")

                    // The trailing ?: return@forEach drops items lacking place; a place lacking id
                    // also drops the item, from inside the Business block.
                    newsObject.getJsonObject("place")?.also { placeObject ->
                        author = Business().apply {
                            businessId = placeObject.getInt("id") ?: return@forEach
                            name = placeObject.getStringOrEmpty("name")
                            logoUrl = placeObject.getStringOrEmpty("logo_url")
                        }
                    } ?: return@forEach

                    publishedAt = newsObject.getLong("created_at") ?: return@forEach

                    // Here this is the FeedNews from apply, not the page.
                    listOfNews.add(this)
                }
            }
        }
        // max_offset must be present, or the page fails to parse even after every item was read.
        rootObject["pagination"].asJsonObject.let { paginationObject ->
            offsetPagination = OffsetPagination(
                maxOffset = paginationObject["max_offset"].asInt
            )
        }
        this
    }
}
