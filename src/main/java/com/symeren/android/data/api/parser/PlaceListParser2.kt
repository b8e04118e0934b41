/*
 * Parses a bare JSON array of places into PlaceCluster.listOfPlaces as Landmark objects. Each
 * entry must carry id, rating, lng and lat. The first entry missing any of these throws
 * IllegalArgumentException, and no list is returned. Address, name and logo_url fall back through
 * getStringOrEmpty.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.PlaceCluster
import com.symeren.android.model.location.Landmark
import com.symeren.android.util.getDouble
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class PlaceListParser2 : JsonDeserializer<PlaceCluster> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): PlaceCluster {

        val entityList = PlaceCluster()

        json.asJsonArray
                .map { it.asJsonObject }
                .mapNotNull {
                    // Each entry is either fully built or aborts the whole parse; none are
                    // silently skipped.
                    Landmark().apply {
                        this.landmarkId = it.getInt("id")
                                ?: throw IllegalArgumentException()
                        this.address = it.getStringOrEmpty("address")
                        this.name = it.getStringOrEmpty("name")
                        // logo_url is stored as imageUrl.
                        this.imageUrl = it.getStringOrEmpty("logo_url")
                        this.rating = it.getDouble("rating")
                                ?: throw IllegalArgumentException();
                        // lng goes into longitude and lat into latitude; for example {"lat": 52.1,
                        // "lng": 4.3} gives latitude 52.1 and longitude 4.3.
                        this.longitude = it.getDouble("lng")
                                ?: throw IllegalArgumentException();
                        this.latitude = it.getDouble("lat")
                                ?: throw IllegalArgumentException();
                    }
                }
                .map { entityList.listOfPlaces.add(it) }

        return entityList
    }

}
