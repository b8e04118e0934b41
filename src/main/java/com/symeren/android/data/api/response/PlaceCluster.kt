/*
 * Holds a mutable list of Landmark places, empty by default, without pagination.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.location.Landmark

class PlaceCluster(
    val listOfPlaces: MutableList<Landmark> = ArrayList()
)
