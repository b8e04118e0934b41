/*
 * Supplies data for the events map: a local copy of a raw map style file, events and clusters
 * inside a bounding box or for a cluster prefix under a boolean filter, and the stored events
 * filter.
 */
package com.symeren.android.data

import android.content.Context
import com.amap.api.maps.model.LatLng
import com.symeren.android.R
import com.symeren.android.model.filter.BooleanFilter
import com.symeren.android.util.symerenApplication
import java.io.File

class MapRepository(private val context: Context) {

    private val apiHelper = context.symerenApplication.apiHelper
    private val localStorage = context.symerenApplication.eventListeners

    // Copies the bundled map style into internal storage on first use and returns its path.
    fun getCustomMapFilePath(): String {
        val file = File(context.filesDir, context.getString(R.string.custom_map_file_name))
        // An existing file is returned as it is, so a later change to the raw resource is not
        // written over an earlier copy.
        if (file.exists()) {
            return file.absolutePath
        }
        file.createNewFile()
        context.resources.openRawResource(R.raw.custom_map).use { inputStream ->
            file.writeBytes(inputStream.readBytes())
        }
        return file.absolutePath
    }

    /**
     * The south-west and north-east corners bound the query box; the result pairs the single
     * events with the clusters from the same response.
     */
    fun getEventsOnMap(swLatLnt: LatLng, neLatLng: LatLng, filter: BooleanFilter) =
        apiHelper.getEventsOnMap(swLatLnt, neLatLng, filter).map {
            Pair(it.listOfEvents, it.listOfClusters)
        }

    fun getEventClusters(prefix: String, filter: BooleanFilter) =
        apiHelper.getEventCluster(prefix, filter).map { it.listOfEvents }

    /**
     * The filter is read from the application's eventListeners object, not from the API.
     */
    fun getFilter() = localStorage.eventsFilter
}
