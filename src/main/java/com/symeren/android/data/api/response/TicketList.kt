/*
 * Wraps a fixed mutable list of EventDetails entries, empty by default.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.wallet.ticket.EventDetails

class TicketList(
    val listOfTickets: MutableList<EventDetails> = ArrayList()
)
