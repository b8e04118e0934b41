package com.symeren.android.model.wallet.ticket

/**
 * Ticket entry holding only a title.
 */
class TicketTitle(private val title: String) : TicketInfo {
    
    override fun getCode(): String = title
    
    /**
     * No Long is larger, so this expiry is never earlier than another's.
     */
    override fun getExpiryTime(): Long = Long.MAX_VALUE
}
