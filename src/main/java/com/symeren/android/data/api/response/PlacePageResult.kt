/*
 * Holds one page of Business places and offset pagination, with empty defaults for both.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business

class PlacePageResult(
    val listOfPlaces: ArrayList<Business> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
