package com.symeren.android.model.wallet.ticket

import android.graphics.Bitmap

/**
 * Entry class for tickets.
 */
data class Ticket(var id: Int = 0,
                  var categoryName: String = "",
                  var hash: String = "",
                  var eventName: String = "",
                  var bitmap: Bitmap? = null,
                  var status: TicketStatus = TicketStatus.VALID)
