/*
 * Holds a mutable list of Ticket items, empty by default, without any pagination.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.wallet.ticket.Ticket

class TicketListResponse(
    val listOfTickets: MutableList<Ticket> = ArrayList()
)
