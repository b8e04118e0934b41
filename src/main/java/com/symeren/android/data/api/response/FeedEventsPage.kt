/*
 * Pairs feed events with offset pagination; the list reference is fixed, while the pagination can
 * be reassigned.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.pagination.OffsetPagination

class FeedEventsPage(val listOfEvents : ArrayList<FeedEvent> = ArrayList(),
                     var offsetPagination: OffsetPagination = OffsetPagination()) {
}
