/*
 * Deserializes a single photo object into a Post wrapped in PhotoDetails. Text and URL fields map
 * onto Post properties with getStringOrEmpty fallbacks. Counts and the timestamp default to 0, and
 * an optional place becomes a Business. Only the id is mandatory.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.PhotoDetails
import com.symeren.android.model.Post
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class PhotoParser : JsonDeserializer<PhotoDetails> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): PhotoDetails {
        val photoDetails = PhotoDetails()
        val post = Post()
        val jsonObject = json.asJsonObject

        // A missing id aborts the whole deserialization with IllegalStateException, so callers see
        // the exception rather than an empty PhotoDetails.
        post.postId = jsonObject.getInt("id") ?: throw IllegalStateException("Id is null")
        post.authorName = jsonObject.getStringOrEmpty("name")
        post.body = jsonObject.getStringOrEmpty("caption")
        // thumb_url, detail_url and share_url are stored in title, summary and imageUrl.
        post.title = jsonObject.getStringOrEmpty("thumb_url")
        post.summary = jsonObject.getStringOrEmpty("detail_url")
        post.imageUrl = jsonObject.getStringOrEmpty("share_url")
        post.commentCount = jsonObject.getInt("comments_count") ?: 0

        jsonObject.getJsonObject("place")?.let {
            post.place = Business().apply {
                // The place id defaults to 0 here instead of causing the photo to be dropped.
                businessId = it.getInt("id") ?: 0
                name = it.getStringOrEmpty("name")
                logoUrl = it.getStringOrEmpty("logo_url")
            }
        }

        // likes_count goes into count.
        post.count = jsonObject.getInt("likes_count") ?: 0
        post.liked = jsonObject.getBoolean("is_liked")
        post.timestamp = jsonObject.getLong("created_at") ?: 0

        photoDetails.post = post;

        return photoDetails
    }
}
