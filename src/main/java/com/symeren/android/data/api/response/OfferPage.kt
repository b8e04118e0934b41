/*
 * Holds NoticeMarker items as placeOffers along with offset pagination, both defaulting to empty
 * values.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.notices.NoticeMarker
import com.symeren.android.model.pagination.OffsetPagination

class OfferPage(
    val placeOffers: ArrayList<NoticeMarker> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
