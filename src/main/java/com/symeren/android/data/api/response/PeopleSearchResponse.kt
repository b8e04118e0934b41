/*
 * Holds a mutable page of User search results and offset pagination, with empty defaults.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.user.User

class PeopleSearchResponse(
    val listOfUsers: MutableList<User> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
