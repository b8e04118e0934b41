/*
 * Pairs a mutable list of BaseModel items with an OffsetPagination, defaulting to a new list and
 * default pagination.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.pagination.OffsetPagination

class ActivityPage(
    val listOfActivities: MutableList<BaseModel> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
