/*
 * One cursor-paginated feed page whose item list can be filled but not reassigned.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.pagination.CursorPagination

class FeedPage {

    val items: ArrayList<FeedItem> = arrayListOf()
    var cursorPagination = CursorPagination()
}
