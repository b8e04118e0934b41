package com.symeren.android.model.wallet.ticket

/**
 * Every field defaults to zero or empty, so a no-argument instance is allowed.
 */
class TicketCategory(var id: Int = 0, var categoryName: String = "",
                     var capacity: Int = 0, var price: Int = 0,
                     var sold: Int = 0, var expiresAt: Long = 0L)
