/*
 * Turns an album-list response into an AlbumListResponse. Each object in "items" becomes a
 * FeedResource of type ALBUM, filled with its nested photos and its optional place. The max offset
 * from "pagination" becomes an OffsetPagination. Albums and photos are built by mutating fresh
 * model objects. A record missing a required number is dropped by returning null from the
 * enclosing mapNotNull. Albums are added to listOfAlbums in the same order as "items".
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.AlbumListResponse
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class AlbumPageParser : JsonDeserializer<AlbumListResponse> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): AlbumListResponse {

        val response = AlbumListResponse()
        val jsonObject = json.asJsonObject

        // "items" must be present and must be an array of objects; otherwise the whole parse
        // throws instead of returning an empty list.
        jsonObject["items"].asJsonArray
                .map { it.asJsonObject }
                .mapNotNull {
                    val album = FeedResource()
                    album.id = it.getInt("id")
                    album.caption = it.getStringOrEmpty("name")
                    album.type = ResourceType.ALBUM
                    album.createdAt = it.getLong("created_at")
                    album.updatedAt = it.getLong("event_created_at")
                    // An absent created_at or event_created_at stays null, while a missing
                    // event_start_at becomes 0.
                    album.timestamp = it.getLong("event_start_at") ?: 0
                    album.coverUrl = it.getStringOrEmpty("share_url")
                    // share_url is stored as coverUrl and comments_count as positionValue, which
                    // is 0 when absent.
                    album.positionValue = it.getInt("comments_count") ?: 0

                    it.getJsonArray("photos")?.let { photos ->
                        photos.map { it.asJsonObject }
                                .mapNotNull {

                                    val photo = OfferSummary()
                                    // This return@mapNotNull leaves only the inner photo lambda,
                                    // so a photo without id, comments_count or likes_count is
                                    // skipped while its album is kept.
                                    val id = it.getInt("id") ?: return@mapNotNull null

                                    photo.id = id
                                    photo.name = it.getStringOrEmpty("thumb_url")
                                    photo.type = it.getStringOrEmpty("detail_url")
                                    photo.description = it.getStringOrEmpty("share_url")

                                    photo.isLiked = it.getBoolean("is_liked")
                                    // The active flag is a copy of the liked flag read on the line
                                    // above.
                                    photo.isActive = photo.isLiked;
                                    photo.commentsCount = it.getInt("comments_count") ?: return@mapNotNull null
                                    photo.likesCount = it.getInt("likes_count") ?: return@mapNotNull null

                                    photo
                                }.map { album.photos.add(it) }
                    }

                    // An album whose place has no id is dropped entirely
                    it.getJsonObject("place")?.let {
                        album.venue = Business().apply {
                            businessId = it.getInt("id") ?: return@mapNotNull null
                            name = it.getStringOrEmpty("name")
                            logoUrl = it.getStringOrEmpty("logo_url")
                        }
                    }

                    album.time = it.getStringOrEmpty("event_place_name")
                    // event_place_name goes into time, and photos_count goes into order, which
                    // keeps null when the count is absent.
                    album.order = it.getInt("photos_count")

                    album.likeTotal = it.getInt("likes_count") ?: 0
                    album.likedState = it.getBoolean("is_liked")
                    // isFollowed is read only after likedState has been assigned on the line
                    // above.
                    album.selectedState = album.isFollowed

                    album;
                }
                .map { response.listOfAlbums.add(it) }

        // "pagination.max_offset" is required: for example {"max_offset": 40} yields
        // OffsetPagination(40), and a missing object throws, discarding the parsed albums.
        val maxOffset = jsonObject["pagination"].asJsonObject["max_offset"].asInt;
        response.offsetPagination = OffsetPagination(maxOffset)
        return response
    }
}
