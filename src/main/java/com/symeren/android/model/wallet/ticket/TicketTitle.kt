package com.symeren.android.model.wallet.ticket

/**
 * Ticket entry holding only a title.
 */
class TicketTitle(private val title: String) : TicketInfo {
    
    override val code: String
        get() = title
    
    /**
     * No Long is larger, so this expiry is never earlier than another's.
     */
    override val expiryTime: Long
        get() = Long.MAX_VALUE
}
