/*
 * Carries two separate mutable lists, Landmark places and MapRegion clusters, with no pagination
 * at all.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.location.Landmark
import com.symeren.android.model.location.MapRegion

class MapClustersResponse(
    val listOfPlaces: MutableList<Landmark> = ArrayList(),
    val listOfClusters: MutableList<MapRegion> = ArrayList()
)
