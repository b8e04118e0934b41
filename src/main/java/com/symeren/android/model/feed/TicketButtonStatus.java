/*
 * The four states a ticket button can show.
 */
package com.symeren.android.model.feed;

public enum TicketButtonStatus {
    OPEN_EVENT,
    CLOSED,
    NO_TICKETS,
    AVAILABLE
}
