/*
 * Turns a map query response into an EventsAndClustersPage that holds MapRegion clusters and Venue
 * markers. "clusters" and "events" are optional arrays, parsed independently and in that order.
 * Unlike the feed parsers, a missing required field here throws IllegalArgumentException and
 * aborts the whole page instead of skipping one entry. No pagination is read.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.EventsAndClustersPage
import com.symeren.android.model.location.MapRegion
import com.symeren.android.model.location.Venue
import com.symeren.android.util.getDouble
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class MapResultDeserializer : JsonDeserializer<EventsAndClustersPage> {
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): EventsAndClustersPage {
        return parseMapResult(json, type, context)
    }

    private fun parseMapResult(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ) : EventsAndClustersPage {
        val mapResultPage = EventsAndClustersPage()
        val jo = json.asJsonObject
        // The null-safe calls mean a missing "clusters" array leaves listOfClusters as
        // constructed. A non-object entry still throws.
        jo.getJsonArray("clusters")?.map { it.asJsonObject }?.forEach {
            val mapRegion = MapRegion()
            // Each numeric cluster field is mandatory. The first null reaches a throw, so one
            // incomplete cluster discards everything parsed so far.
            mapRegion.latitude = it.getDouble("lat") ?: throw IllegalArgumentException()
            mapRegion.longitude = it.getDouble("lng") ?: throw IllegalArgumentException()
            mapRegion.zoomLevel = it.getInt("count") ?: throw IllegalArgumentException()
            // prefix is the only cluster field that may be missing.
            mapRegion.prefix = it.getStringOrEmpty("prefix")
            mapRegion.south = it.getDouble("ne_lng") ?: throw IllegalArgumentException()
            mapRegion.north = it.getDouble("ne_lat") ?: throw IllegalArgumentException()
            mapRegion.east = it.getDouble("sw_lat") ?: throw IllegalArgumentException()
            mapRegion.west = it.getDouble("sw_lng") ?: throw IllegalArgumentException()

            mapResultPage.listOfClusters.add(mapRegion)
        }

        // Events follow the same contract: a missing array is tolerated, but a missing id or
        // number throws.
        jo.getJsonArray("events")?.map { it.asJsonObject }?.forEach {
            val venue = Venue()
            venue.venueId = it.getInt("id") ?: throw IllegalArgumentException()
            // Address, name and logo are optional text. The id and the numeric fields below are
            // not optional.
            venue.address = it.getStringOrEmpty("address")
            venue.name = it.getStringOrEmpty("name")
            venue.imageUrl = it.getStringOrEmpty("logo_url")
            venue.distance = it.getDouble("rating") ?: throw IllegalArgumentException()
            venue.latitude = it.getDouble("lng") ?: throw IllegalArgumentException()
            venue.longitude = it.getDouble("lat") ?: throw IllegalArgumentException()

            mapResultPage.listOfEvents.add(venue)
        }

        return mapResultPage
    }
}
