/*
 * Holds venue and map-region lists side by side; both start empty and are never reassigned.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.location.MapRegion
import com.symeren.android.model.location.Venue

class EventsAndClustersPage(val listOfEvents: MutableList<Venue> = ArrayList(),
                            val listOfClusters: MutableList<MapRegion> = ArrayList()) {
}
