/*
 * Holds a page of FeedEvent items and its offset pagination; only the pagination is reassignable.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.pagination.OffsetPagination

class EventList(
    val listOfEvents: ArrayList<FeedEvent> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
