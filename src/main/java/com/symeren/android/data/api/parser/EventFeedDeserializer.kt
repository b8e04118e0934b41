/*
 * Turns a Gson JSON tree for one page of an event feed into a FeedEventsPage. Each object in
 * "items" becomes a FeedEvent, and "pagination.max_offset" becomes the page's OffsetPagination.
 * deserialize hands straight off to parseEventFeed, which builds the page in a single pass in
 * "items" order. An item is dropped if it lacks an id, a creation time or a start time, or if its
 * ticket status matches no TicketButtonStatus constant. A missing publisher only leaves the event
 * without an author.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.FeedEventsPage
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

/**
 * Implements Gson's JsonDeserializer, so a Gson instance that has this adapter registered produces
 * FeedEventsPage objects from parsed trees.
 */
class EventFeedDeserializer : JsonDeserializer<FeedEventsPage> {
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): FeedEventsPage {
        return parseEventFeed(json, type, context)
    }

    private fun parseEventFeed(json: JsonElement, type: Type?, context: JsonDeserializationContext?) : FeedEventsPage {
        val eventsPage = FeedEventsPage()
        val jo = json.asJsonObject
        // This throws if "items" is absent (Kotlin's NPE on the null that Gson returns) or is not
        // an array, or if any entry is not an object, so one malformed entry fails the whole page
        // instead of being skipped.
        jo["items"].asJsonArray.map { it.asJsonObject }.forEach {
            val event = FeedEvent()

            // return@forEach only skips this item; events already added stay in the page.
            val id = it.getInt("id") ?: return@forEach
            event.id = id
            event.resourceType = ResourceType.EVENT
            event.name = it.getStringOrEmpty("name")
            event.subtitle = it.getStringOrEmpty("type")
            // A missing or null "tags" value leaves the event's default tags.
            it.getJsonArray("tags")?.map{el -> el.asString}?.let { t -> event.tags = t }
            event.placeName = it.getStringOrEmpty("place_name")
            event.imageUrl = it.getStringOrEmpty("feed_cover_url")

            // Creation and start times are required. The end time falls back to 0 below, so a
            // validUntil of 0 means the response had no end_at.
            val createdAt = it.getLong("created_at")?: return@forEach
            event.createdAt = createdAt
            val startAt = it.getLong("start_at") ?: return@forEach
            event.startTime = startAt
            event.validUntil = it.getLong("end_at") ?: 0
            event.detailUrl = it.getStringOrEmpty("share_url")
            event.viewCount = it.getInt("comments_count") ?: 0

            val statusString = it.getStringOrEmpty("tickets_status")
            // Matches enum constant names case-insensitively, so lower-case or mixed-case status
            // text still finds an upper-case constant. Any status with no matching constant drops
            // the event.
            val ticketButtonStatus = TicketButtonStatus.values().firstOrNull { status ->
                status.name.equals(statusString, ignoreCase = true)
            } ?: return@forEach

            event.ticketButtonStatus = ticketButtonStatus

            // The publisher is optional. When it is present but has no id, the author still gets
            // businessId 0 and the event is kept.
            val authorNode = it.getJsonObject("publisher")
            if(authorNode != null) {
                val author = Business()
                author.businessId = authorNode.getInt("id") ?: 0
                author.name = authorNode.getStringOrEmpty("name")
                author.logoUrl = authorNode.getStringOrEmpty("logo_url")
                event.author = author
            }

            event.likeCountRaw = it.getInt("likes_count") ?: 0
            event.dislikedFlag = it.getBoolean("is_liked")
            event.likedFlag = event.isDisliked

            // Only events that passed every required check reach the list.
            eventsPage.listOfEvents.add(event)
        }

        // Read after the item loop. If the "pagination" object or "max_offset" is missing, this
        // throws and the whole page fails, even when every item parsed.
        val maxOffset = jo["pagination"].asJsonObject["max_offset"].asInt
        val pagination = OffsetPagination(maxOffset)
        eventsPage.offsetPagination = pagination

        return eventsPage
    }
}
