/*
 * Two-state enum for a ticket: VALID or USED.
 */
package com.symeren.android.model.wallet.ticket;

public enum TicketStatus {
    VALID,
    USED
}
