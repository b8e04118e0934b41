/*
 * Pairs one page of TicketSummary entries with an OffsetPagination; the list reference is fixed,
 * its contents mutable.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.ticket.TicketSummary

class TicketListPage(
    val listOfTickets: MutableList<TicketSummary> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
