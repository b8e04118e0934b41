/*
 * Gson deserializer that turns a map response into a MapClustersResponse. Each entry of the
 * clusters array becomes a MapRegion with a centre, a bounding box and a prefix. Each entry of
 * places becomes a Landmark with an id, texts, a rating and coordinates. A missing array adds
 * nothing, while an entry missing a required number throws and aborts the whole response.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.MapClustersResponse
import com.symeren.android.model.location.Landmark
import com.symeren.android.model.location.MapRegion
import com.symeren.android.util.getDouble
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class MapDataParser : JsonDeserializer<MapClustersResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): MapClustersResponse = MapClustersResponse().apply {
        val rootObj = json.asJsonObject
        rootObj.getJsonArray("clusters")?.map { it.asJsonObject }?.forEach {
            listOfClusters.add(
                MapRegion().apply {
                    // Every required number throws IllegalArgumentException when getDouble or
                    // getInt yields null, so one incomplete cluster fails the parse instead of
                    // being skipped as in the feed parsers.
                    latitude = it.getDouble("lat") ?: throw IllegalArgumentException()
                    longitude = it.getDouble("lng") ?: throw IllegalArgumentException()
                    zoomLevel = it.getInt("count") ?: throw IllegalArgumentException()
                    prefix = it.getStringOrEmpty("prefix")
                    // The box comes from the two corners: sw_lat gives south, ne_lat north, ne_lng
                    // east and sw_lng west.
                    south = it.getDouble("sw_lat") ?: throw IllegalArgumentException()
                    north = it.getDouble("ne_lat") ?: throw IllegalArgumentException()
                    east = it.getDouble("ne_lng") ?: throw IllegalArgumentException()
                    west = it.getDouble("sw_lng") ?: throw IllegalArgumentException()
                }
            )
        }

        rootObj.getJsonArray("places")?.map { it.asJsonObject }?.forEach {
            listOfPlaces.add(
                Landmark().apply {
                    landmarkId = it.getInt("id") ?: throw IllegalArgumentException()
                    // Text fields fall back through getStringOrEmpty, so only id, rating and the
                    // two coordinates are required for a place.
                    address = it.getStringOrEmpty("address")
                    name = it.getStringOrEmpty("name")
                    imageUrl = it.getStringOrEmpty("logo_url")
                    rating = it.getDouble("rating") ?: throw IllegalArgumentException()
                    latitude = it.getDouble("lng") ?: throw IllegalArgumentException()
                    longitude = it.getDouble("lat") ?: throw IllegalArgumentException()
                }
            )
        }
    }

}
