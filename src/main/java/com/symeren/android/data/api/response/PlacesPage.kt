/*
 * One offset-paginated page of businesses, the shape that place search maps into a pair of list
 * and pagination.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business

class PlacesPage(
    val listOfPlaces: ArrayList<Business> = arrayListOf(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
