/*
 * Holds FeedEvent search results with offset pagination; every constructor argument has a default
 * value.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.pagination.OffsetPagination

class EventSearchResponse(
    val listOfEvents: ArrayList<FeedEvent> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
