/*
 * Fetches map data through the application's shared API helper and reshapes each response with
 * RxJava map and small mapper objects that hold no state. Both helpers are read from the
 * application object once, when the repository is built. getPlacesOnMap splits a viewport response
 * into a landmark list and a region list. getCustomMapPath writes the raw map resource into
 * internal storage the first time and returns that same file on later calls.
 */
package com.symeren.android.data

import android.content.Context
import com.amap.api.maps.model.LatLng
import com.symeren.android.R
import com.symeren.android.observer.EventListeners
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.api.response.MapClustersResponse
import com.symeren.android.data.api.response.PlaceCluster
import com.symeren.android.model.filter.FilterCriteria
import com.symeren.android.model.location.Landmark
import com.symeren.android.model.location.MapRegion
import com.symeren.android.util.symerenApplication
import io.reactivex.Single
import io.reactivex.functions.Function
import java.io.File

class MapRepository2(private val context: Context){

    /**
     * All network calls in this class go through this helper, so it is the one place to swap or
     * mock for tests.
     */
    private val apiHelper: ApiHelper = context.symerenApplication.apiHelper
    /**
     * Only its filter is read here; the repository keeps no filter state of its own.
     */
    private val cacheHelper: EventListeners = context.symerenApplication.eventListeners

    fun getMapFilter() = cacheHelper.filter

    /**
     * The viewport is given by its south-west and north-east corners; a null filter is forwarded
     * unchanged, and the Single emits one pair of landmarks first and regions second.
     */
    fun getPlacesOnMap(swLatLnt: LatLng, neLatLng: LatLng, filter: FilterCriteria?):
            Single<Pair<List<Landmark>, List<MapRegion>>> = apiHelper.getPlacesOnMap(swLatLnt, neLatLng, filter).map(MapClustersMapper)

    fun getPlaceClusters(prefix: String, filter: FilterCriteria?): Single<List<Landmark>> = apiHelper.getPlaceCluster(prefix, filter).map(PlaceClusterMapper)

    // Copies the bundled map style into internal storage on first use and returns its path.
    fun getCustomMapPath(): String {
        // The name comes from a string resource, so renaming it leaves any old copy in place and
        // writes a fresh one.
        val file = File(context.filesDir, context.getString(R.string.custom_map_file_name))

        // An existing file is returned without checking its contents, so a changed raw resource
        // does not replace a copy already on the device.
        if (file.exists()) {
            return file.absolutePath
        }
        else {
            file.createNewFile()

            // use closes the resource stream even if reading throws; the whole resource is read
            // into memory before the single write.
            context.resources.openRawResource(R.raw.custom_map).use { inputStream ->
                file.writeBytes(inputStream.readBytes())
            }

            return file.absolutePath
        }

    }

    /**
     * Only the place list survives the mapping; any other fields of the cluster response are
     * dropped.
     */
    private object PlaceClusterMapper : Function<PlaceCluster, List<Landmark>> {
        override fun apply(it: PlaceCluster) = it.toPlaces()

        fun PlaceCluster.toPlaces(): List<Landmark> {
            return this.listOfPlaces
        }
    }

    private object MapClustersMapper : Function<MapClustersResponse, Pair<List<Landmark>, List<MapRegion>>> {
        override fun apply(it: MapClustersResponse) = it.toPair()

        fun MapClustersResponse.toPair(): Pair<List<Landmark>, List<MapRegion>> {
            return Pair(this.listOfPlaces, this.listOfClusters)
        }
    }
}
