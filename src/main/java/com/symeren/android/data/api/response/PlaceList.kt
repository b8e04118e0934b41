/*
 * An unpaginated list of businesses, empty by default.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.place.Business

class PlaceList(
    val listOfPlaces: ArrayList<Business> = arrayListOf()
)
