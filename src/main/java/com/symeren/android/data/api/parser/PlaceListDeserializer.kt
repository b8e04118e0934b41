/*
 * Gson deserializer that turns a top-level JSON array into an EventList2. Each element becomes one
 * Venue, appended to listOfEvents in input order.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.EventList2
import com.symeren.android.model.location.Venue
import com.symeren.android.util.getDouble
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class PlaceListDeserializer : JsonDeserializer<EventList2> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): EventList2 {

        // parse event list
        val eventList = EventList2()

        val array = json.asJsonArray
        val objects = array.map { it.asJsonObject }
        for (`object` in objects) {

            // parse venue
            val venue = Venue()

            // Unlike the album parser, a missing required number is not skipped. A null from
            // getInt or getDouble for "id", "rating", "lng" or "lat" throws
            // IllegalArgumentException, and the whole list fails.
            venue.venueId = `object`.getInt("id") ?: throw IllegalArgumentException()
            // Text fields fall back through getStringOrEmpty, so they never stop parsing.
            venue.address = `object`.getStringOrEmpty("address")
            venue.name = `object`.getStringOrEmpty("name")
            venue.imageUrl = `object`.getStringOrEmpty("logo_url")
            venue.distance = `object`.getDouble("rating") ?: throw IllegalArgumentException()
            venue.latitude = `object`.getDouble("lng") ?: throw IllegalArgumentException()
            venue.longitude = `object`.getDouble("lat") ?: throw IllegalArgumentException()

            // add to event list
            eventList.listOfEvents.add(venue)
        }

        return eventList
    }
}
