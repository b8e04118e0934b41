/*
 * Turns a paged JSON response of events into an EventList: each items element is mapped onto a
 * FeedEvent, entries lacking required values are dropped one by one, and max_offset from
 * pagination becomes the list's OffsetPagination. An absent items array or pagination object makes
 * deserialize throw rather than return an empty list.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.EventList
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class EventListDeserializer : JsonDeserializer<EventList> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext?): EventList {
        val eventList = EventList()

        val jsonObject = json.asJsonObject
        val itemsArray = jsonObject["items"].asJsonArray
        itemsArray.forEach {
            val eventObject = it.asJsonObject
            // Events without an id, dates or a known ticket status are skipped
            val event = FeedEvent().apply {
                // Because apply is inline, return@forEach ends the current iteration of the items
                // loop, so the half-built event is discarded and never reaches the add below.
                id = eventObject.getInt("id") ?: return@forEach
                resourceType = ResourceType.EVENT
                name = eventObject.getStringOrEmpty("name")
                subtitle = eventObject.getStringOrEmpty("type")
                detailUrl = eventObject.getStringOrEmpty("share_url")
                validUntil = eventObject.getLong("end_at") ?: 0L
                viewCountRaw = eventObject.getInt("comments_count") ?: 0
                // Tags stay null when the key is missing or is not an array; an array element that
                // is not a primitive makes asString throw.
                tags = eventObject["tags"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
                placeName = eventObject.getStringOrEmpty("place_name")
                imageUrl = eventObject.getStringOrEmpty("feed_cover_url")
                createdAt = eventObject.getLong("created_at") ?: return@forEach
                startTime = eventObject.getLong("start_at") ?: return@forEach
                // Case-insensitive match on the enum constant names; no match yields null and the
                // elvis skips the event.
                ticketButtonStatus = TicketButtonStatus.values().find {
                    it.name.equals(eventObject.getStringOrEmpty("tickets_status"), true)
                } ?: return@forEach

                // Without a publisher object the author keeps whatever FeedEvent sets by default;
                // a publisher lacking an id gets businessId 0.
                eventObject.getJsonObject("publisher")?.let {
                    author = Business().apply {
                        businessId = it.getInt("id") ?: 0
                        name = it.getStringOrEmpty("name")
                        logoUrl = it.getStringOrEmpty("logo_url")
                    }
                }

                likeCountRaw = eventObject.getInt("likes_count") ?: 0
                dislikedFlag = eventObject.getBoolean("is_liked")
                likedFlag = isDisliked
            }

            eventList.listOfEvents.add(event)
        }

        eventList.offsetPagination = OffsetPagination(jsonObject["pagination"].asJsonObject["max_offset"].asInt)

        return eventList
    }
}
