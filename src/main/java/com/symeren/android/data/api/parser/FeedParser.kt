/*
 * Turns one page of the feed response into a FeedPage by walking the "items" array in order and
 * building one model object per entry. The entry's "type" string picks the branch. Offers, events,
 * albums and news each copy fields from the nested "item" object into their own model class. A
 * branch appends its object to page.items only after every value it requires has been read, so a
 * skipped entry leaves nothing in the list. After the loop, an optional "pagination" object is
 * read into cursor values on the same page.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.FeedPage
import com.symeren.android.model.feed.ContentType
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type
import com.symeren.android.app.log.Logger

internal class FeedParser : JsonDeserializer<FeedPage> {

  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext?
  ): FeedPage {

    val page = FeedPage()

    val jsonObject = json.asJsonObject

    // The top level must be an object holding an "items" array of objects. If "items" is absent or
    // an element is not an object, Gson's accessors throw and the whole page fails instead of
    // skipping that entry.
    val feedItems = jsonObject.get("items").asJsonArray.map { it.asJsonObject }

    // The label lets the photo loop inside the album branch abandon the whole feed entry. A bare
    // continue elsewhere in the when also moves to the next feed entry, because when is not a
    // loop.
    feedLoop@ for (feed in feedItems) {

      val resourceType = feed.getStringOrEmpty("type")

      // The type string is compared to the enum constant names ignoring case, so "Offer" and
      // "OFFER" both give ResourceType.OFFER. A string that names no constant gives null, which
      // falls to the logging branch.
      val type = ResourceType.values().firstOrNull { it.name.equals(resourceType, true) }

      // An entry without an "item" object is skipped before its type is examined, so it is not
      // logged even when its type is unknown.
      val item = feed.getJsonObject("item") ?: continue

      when (type) {
        ResourceType.OFFER -> {

          val offer = Offer()

          // The id is the only value an offer cannot do without; counters and the creation time
          // fall back to 0.
          offer.id = item.getInt("id") ?: continue

          offer.feedType = type

          offer.deal = item.getStringOrEmpty("deal")
          offer.name = item.getStringOrEmpty("name")
          offer.description = item.getStringOrEmpty("description")
          offer.schedule = item.getStringOrEmpty("subtitle")
          offer.type = item.getStringOrEmpty("offer_type")
          offer.commentsCount = item.getInt("comments_count") ?: 0
          offer.isActive = item.getBoolean("is_active")
          offer.createdAt = item.getLong("created_at") ?: 0L
          offer.coverUrl = item.getStringOrEmpty("feed_cover_url")
          offer.shareUrl = item.getStringOrEmpty("share_url")

          // special fields
          offer.likesCount = item.getInt("likes_count") ?: 0
          offer.likedState = item.getBoolean("is_liked")
          offer.isLocalLiked = offer.isLiked

          // a place without an id drops the whole offer
          val placeObject = item.getJsonObject("place")
          if (placeObject != null) {
              val placeId = placeObject.getInt("id") ?: continue
              val place = Business().apply {
                businessId = placeId
                name = placeObject.getStringOrEmpty("name")
                logoUrl = placeObject.getStringOrEmpty("logo_url")
              }

              offer.place = place
            }

          // Tags are set only when the array is present. Each element is read with asString, so an
          // element Gson cannot read as a string throws and fails the page.
          item.getJsonArray("tags")?.let {
            offer.listOfTags = it.map { it.asString }
          }

          offer.hash = item.getStringOrEmpty("code")
          offer.setAmount(item.getInt("amount") ?: 0)
          offer.price = item.getInt("total_price") ?: 0

          page.items.add(offer)

        }
        ResourceType.EVENT -> {

          val event = FeedEvent()

          // An event needs an id, created_at, start_at and a known tickets_status; missing any of
          // them skips the event. end_at falls back to 0.
          event.id = item.getInt("id") ?: continue

          event.resourceType = type

          event.name = item.getStringOrEmpty("name")
          event.subtitle = item.getStringOrEmpty("type")
          event.viewCount = item.getInt("comments_count") ?: 0
          item.getJsonArray("tags")?.let {
            event.tags = it.map { it.asString }
          }
          event.placeName = item.getStringOrEmpty("place_name")
          event.imageUrl = item.getStringOrEmpty("feed_cover_url")
          event.createdAt = item.getLong("created_at") ?: continue
          event.startTime = item.getLong("start_at") ?: continue
          event.detailUrl = item.getStringOrEmpty("share_url")
          event.validUntil = item.getLong("end_at") ?: 0L

          // special
          item.getJsonObject("publisher")?.let {
            val publisher = Business().apply {
              businessId = it.getInt("id") ?: 0
              name = it.getStringOrEmpty("name")
              logoUrl = it.getStringOrEmpty("logo_url")
            }

            event.author = publisher
          }

          val ticketButtonStatus = item.getStringOrEmpty("tickets_status")

          // tickets_status is matched against TicketButtonStatus names ignoring case. No match
          // drops the event, even though the earlier fields were already filled.
          event.ticketButtonStatus = TicketButtonStatus.values().firstOrNull {
            it.name.equals(ticketButtonStatus, true)
          } ?: continue

          event.likeCountRaw = item.getInt("likes_count") ?: 0
          event.dislikedFlag = item.getBoolean("is_liked")
          event.likedFlag = event.isDisliked

          page.items.add(event)
        }
        ResourceType.ALBUM -> {

          val album = FeedResource()

          // Unlike the other branches, an album with no id is not skipped; the id is stored as
          // read.
          album.id = item.getInt("id")

          album.caption = item.getStringOrEmpty("name")
          album.type = type

          album.positionValue = item.getInt("comments_count") ?: 0
          // created_at and event_created_at are stored as read with no default, while
          // event_start_at falls back to 0.
          album.createdAt = item.getLong("created_at")
          album.updatedAt = item.getLong("event_created_at")
          album.timestamp = item.getLong("event_start_at") ?: 0L

          album.coverUrl = item.getStringOrEmpty("share_url")

          // A missing "photos" array gives an empty list, so the album is kept with no photos.
          val photos = item.getJsonArray("photos")?.map { it.asJsonObject }.orEmpty()
          for (photo in photos) {

            val offerSummary = OfferSummary()

            // This bare continue belongs to the photo loop: a photo without an id is dropped on
            // its own and the album survives, unlike a photo missing a counter below.
            offerSummary.id = photo.getInt("id") ?: continue

            offerSummary.name = photo.getStringOrEmpty("thumb_url")
            offerSummary.type = photo.getStringOrEmpty("detail_url")
            offerSummary.description = photo.getStringOrEmpty("share_url")

            // a photo without counters drops the whole album
            offerSummary.commentsCount = photo.getInt("comments_count")
              ?: continue@feedLoop
            offerSummary.isActive = photo.getBoolean("is_liked")
            offerSummary.isLiked = offerSummary.isActive
            offerSummary.likesCount = photo.getInt("likes_count") ?: continue@feedLoop

            album.photos.add(offerSummary)
          }

          // a place without an id drops the whole album
          val placeObject = item.getJsonObject("place")
          if (placeObject != null) {
            // This continue is outside the photo loop, so it moves on to the next feed entry.
            val placeId = placeObject.getInt("id") ?: continue
            val place = Business().apply {
              businessId = placeId
              name = placeObject.getStringOrEmpty("name")
              logoUrl = placeObject.getStringOrEmpty("logo_url")
            }

            album.venue = place
          }

          album.time = item.getStringOrEmpty("event_place_name")
          // photos_count is taken from the response as read and does not depend on how many photos
          // survived parsing above.
          album.order = item.getInt("photos_count")
          album.likeTotal = item.getInt("likes_count") ?: 0
          album.likedState = item.getBoolean("is_liked")
          // For albums, selectedState carries the parsed like state.
          album.selectedState = album.isFollowed

          page.items.add(album)
        }
        ResourceType.NEWS -> {
          val news = FeedNews()

            // A news entry needs an id, a "content" object, a "place" object with an id, and
            // created_at. Only contentType may stay null, when its string names no ContentType
            // constant.
            news.id = item.getInt("id") ?: continue

            news.name = item.getStringOrEmpty("title")
            news.resourceType = type
            news.viewCountRaw = item.getInt("comments_count") ?: 0
            news.likeCountRaw = item.getInt("likes_count") ?: 0
            news.description = item.getStringOrEmpty("short_description")

            val contentType = item.getStringOrEmpty("content_type")

            news.contentType = ContentType.values().firstOrNull {
              it.name.equals(contentType, true)
            }

            val content = item.getJsonObject("content") ?: continue

            news.previewUrl = content.getStringOrEmpty("preview_feed_url")
            news.fileUrl = content.getStringOrEmpty("file_url")

            // Here the place is mandatory, unlike in offers and albums, where it is optional.
            val place = item.getJsonObject("place") ?: continue

            val placeId = place.getInt("id") ?: continue

            news.author = Business().apply {
              businessId = placeId
              name = place.getStringOrEmpty("name")
              logoUrl = place.getStringOrEmpty("logo_url")
            }

            news.publishedAt =  item.getLong("created_at") ?: continue
            news.shareUrl = item.getStringOrEmpty("share_url")
            news.dislikedFlag = item.getBoolean("is_liked")
            news.likedFlag = news.isDisliked

          page.items.add(news)
        }
        else -> {
          // skip
          Logger.log("Unused type in feed parser. Type: $type")
        }
      }

    }

    // pagination
    var pagination = jsonObject.getJsonObject("pagination")

    // Pagination is optional; without it the page's cursorPagination is not touched.
    if (pagination != null) {
      val cursorPagination = CursorPagination()

      // Both cursors are copied as read with no default, so either one can be absent while the
      // other is set.
      cursorPagination.cursorBefore = pagination.getLong("before")
      cursorPagination.cursorAfter = pagination.getLong("after")

      page.cursorPagination = cursorPagination
    }

    return page

}

}
