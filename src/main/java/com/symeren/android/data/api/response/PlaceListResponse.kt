/*
 * Holds a page of Business places with offset pagination; both arguments default to empty values.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business

class PlaceListResponse(
    val listOfPlaces: ArrayList<Business> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
