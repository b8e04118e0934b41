/*
 * One offset-paginated page of followers, held untyped as Any, with both fields empty by default.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.pagination.OffsetPagination

class FollowersPage(
    val listOfFollowers: MutableList<Any> = arrayListOf(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
