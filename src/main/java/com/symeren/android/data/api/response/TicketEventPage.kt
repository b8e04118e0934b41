/*
 * Pairs a reassignable list of TicketInfo entries with an OffsetPagination, both defaulting to new
 * instances.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.ticket.TicketInfo

class TicketEventPage(
    var listOfTicketEvents: ArrayList<TicketInfo> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
