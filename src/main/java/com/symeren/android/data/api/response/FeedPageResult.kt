package com.symeren.android.data.api.response

import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination

/**
 * This Offer is the feed model, not com.symeren.android.model.offer.Offer.
 */
class FeedPageResult(
    val listOfOffers: MutableList<Offer> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
