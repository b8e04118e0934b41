/*
 * Pairs offers with offset pagination; both start as new empty instances, and only the pagination
 * can be reassigned.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination

class FeedOffersPage(val listOfOffers : MutableList<Offer> = ArrayList(),
                     var offsetPagination: OffsetPagination = OffsetPagination()) {
}
