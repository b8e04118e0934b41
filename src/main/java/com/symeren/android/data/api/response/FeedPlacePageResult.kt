/*
 * Holds a page of feed Offer items with offset pagination, defaulting to an empty mutable list.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination

class FeedPlacePageResult(
    val listOfOffers: MutableList<Offer> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
