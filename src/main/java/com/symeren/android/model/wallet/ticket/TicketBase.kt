package com.symeren.android.model.wallet.ticket

/**
 * No members; abstract rather than sealed, so the Java DefaultTicket can extend it (it passes null).
 */
abstract class TicketBase(marker: Any?)
