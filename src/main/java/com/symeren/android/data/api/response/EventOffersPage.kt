/*
 * One page of event markers with its offset pagination; only the pagination reference can be
 * reassigned.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.event.EventMarker
import com.symeren.android.model.pagination.OffsetPagination

class EventOffersPage(val eventOffers : ArrayList<EventMarker> = ArrayList(),
                      var offsetPagination: OffsetPagination = OffsetPagination()) {
}
