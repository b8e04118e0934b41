/*
 * Builds an EventSearchResponse from a JSON object whose items array holds events and whose
 * pagination object gives the max offset. Each item becomes a FeedEvent with a Business author
 * taken from its publisher object. Items without an id or start_at are skipped, and the kept
 * events stay in array order.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.EventSearchResponse
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class FeedListParser : JsonDeserializer<EventSearchResponse> {
    /**
     * A null element throws here through !!.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?) = parseFeedList(json!!, typeOfT, context)

    private fun parseFeedList(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = EventSearchResponse().apply {
        val jsonObject = json.asJsonObject
        jsonObject["items"].asJsonArray.map {
            it.asJsonObject
        }.forEach {
            val listItem = FeedEvent().apply {
                // return@forEach skips only this item; for example, an item whose start_at is
                // missing never reaches listOfEvents.
                id = it.getInt("id") ?: return@forEach
                name = it.getStringOrEmpty("name")
                startTime = it.getLong("start_at") ?: return@forEach
                val partner = it.getJsonObject("publisher")
                // The author is built for every event that passed the id and start_at checks;
                // partner!! throws when the publisher object is absent, which fails the whole feed
                // rather than skipping one event.
                author = Business().apply {
                    // The publisher's logo URL comes relative to the host
                    logoUrl = "https://app.example/" + partner!!.getStringOrEmpty("logo_url")
                    address = partner.getStringOrEmpty("address")
                }
            }

            listOfEvents.add(listItem)
        }
        // max_offset is read with no null checks, so an absent pagination block throws after all
        // items were parsed.
        val max_offset = jsonObject["pagination"].asJsonObject["max_offset"].asInt
        offsetPagination = OffsetPagination(max_offset)
    }
}
