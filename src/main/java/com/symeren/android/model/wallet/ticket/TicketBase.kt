package com.symeren.android.model.wallet.ticket

/**
 * Sealed with no members; Kotlin limits where its subclasses may be declared.
 */
sealed class TicketBase
