/*
 * Reads a bare JSON array of photo objects into PhotoListResponse.listOfPhotos, using OfferSummary
 * as the photo model. A photo is kept only if id, comments_count and likes_count are all present.
 * The thumb, detail and share URLs are copied into name, type and description.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.PhotoListResponse
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class PhotoListParser : JsonDeserializer<PhotoListResponse> {

    override fun deserialize(json: JsonElement, type: Type?,
                             context: JsonDeserializationContext?): PhotoListResponse {

        val response = PhotoListResponse()

        // The top-level element must itself be an array, not an object wrapping "items".
        json.asJsonArray?.map { it.asJsonObject }
                ?.mapNotNull {
                    val photo = OfferSummary()
                    val id = it.getInt("id") ?: return@mapNotNull null

                    photo.id = id
                    photo.name = it.getStringOrEmpty("thumb_url")
                    photo.type = it.getStringOrEmpty("detail_url")
                    photo.description = it.getStringOrEmpty("share_url")

                    photo.commentsCount = it.getInt("comments_count") ?: return@mapNotNull null
                    photo.isLiked = it.getBoolean("is_liked")
                    // isActive mirrors isLiked, in the same way as the album parser.
                    photo.isActive = photo.isLiked;
                    photo.likesCount = it.getInt("likes_count") ?: return@mapNotNull null

                    photo;
                }?.map { response.listOfPhotos.add(it) }

        return response
    }
}
