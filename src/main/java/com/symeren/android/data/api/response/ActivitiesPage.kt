/*
 * Holds one cursor-paginated page of activity models, starting with an empty list and a default
 * cursor.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.pagination.CursorPagination

class ActivitiesPage(
    val listOfActivities: MutableList<BaseModel> = arrayListOf(),
    var cursorPagination: CursorPagination = CursorPagination()
)
