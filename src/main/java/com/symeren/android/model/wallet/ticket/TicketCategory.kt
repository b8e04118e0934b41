package com.symeren.android.model.wallet.ticket

/**
 * Every field defaults to zero or empty, so a no-argument instance is allowed.
 */
class TicketCategory(var id: Int = 0, var categoryName: String = "",
                     var capacity: Int = 0, var price: Int = 0,
                     var sold: Int = 0, var expiresAt: Long = 0L) {

    /**
     * The wallet rows' names: the category id (the QR screen's id), its tickets count and the
     * category name shown on the row.
     */
    val code: Int get() = id

    var quantity: Int
        get() = sold
        set(value) { sold = value }

    val expiryTime: String get() = categoryName
}
