/*
 * Gson deserializer that turns a JSON object holding an "items" array and a "pagination" object
 * into an AlbumPage. Each item becomes a FeedResource of type ALBUM. Its nested "photos" array
 * becomes OfferSummary entries and its "place" object becomes a Business venue. Albums are
 * appended to listOfAlbums in input order. After the loop, "max_offset" becomes the page's
 * OffsetPagination.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.AlbumPage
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

class EventPageDeserializer : JsonDeserializer<AlbumPage> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): AlbumPage {

        // parse event
        val eventPage = AlbumPage()

        val `object` = json.asJsonObject
        val array = `object`["items"].asJsonArray
        // Gson's asJsonObject throws on any item that is not a JSON object, so one malformed item
        // aborts the whole page.
        val objects = array.map { it.asJsonObject }
        for (o in objects) {

            // parse album
            val album = FeedResource()
            album.id = o.getInt("id")
            album.caption = o.getStringOrEmpty("name")
            album.type = ResourceType.ALBUM

            // album date
            album.createdAt = o.getLong("created_at")
            album.updatedAt = o.getLong("event_created_at")
            val eventStartAt = o.getLong("event_start_at")
            // An album without "event_start_at" gets a timestamp of 0 rather than null.
            album.timestamp = eventStartAt ?: 0L
            album.coverUrl = o.getStringOrEmpty("share_url")
            album.positionValue = o.getInt("comments_count") ?: 0

            // parse event photos
            val photos = o.getJsonArray("photos")
            if (photos != null) {
                val objects2 = photos.map { it.asJsonObject }
                for (o2 in objects2) {
                    val photo = OfferSummary()
                    // Each continue here skips only this photo. A photo lacking "id",
                    // "comments_count" or "likes_count" is left out while the album is still
                    // built.
                    photo.id = o2.getInt("id") ?: continue
                    photo.name = o2.getStringOrEmpty("thumb_url")
                    photo.type = o2.getStringOrEmpty("detail_url")
                    photo.description = o2.getStringOrEmpty("share_url")
                    photo.likesCount = o2.getInt("comments_count") ?: continue
                    photo.isActive = o2.getBoolean("is_liked")
                    // Both flags end up holding the same "is_liked" value.
                    photo.isLiked = photo.isActive
                    photo.commentsCount = o2.getInt("likes_count") ?: continue
                    album.photos.add(photo)
                }
            }

            // parse venue; an album whose venue has no id is skipped
            val venue = o.getJsonObject("place")
            // When "place" is absent, the album is kept and its venue is left unset.
            if (venue != null) {
                val business = Business()
                business.businessId = venue.getInt("id") ?: continue
                business.name = venue.getStringOrEmpty("name")
                business.logoUrl = venue.getStringOrEmpty("logo_url")
                album.venue = business
            }

            // event place name
            album.time = o.getStringOrEmpty("event_place_name")
            album.order = o.getInt("photos_count")
            album.likeTotal = o.getInt("likes_count") ?: 0
            album.likedState = o.getBoolean("is_liked")
            album.selectedState = album.isFollowed

            // add to event page
            eventPage.listOfAlbums.add(album)
        }

        // parse pagination
        val offset = `object`["pagination"].asJsonObject["max_offset"].asInt
        eventPage.offsetPagination = OffsetPagination(offset)

        return eventPage
    }
}
