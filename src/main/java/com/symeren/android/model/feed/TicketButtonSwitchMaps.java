package com.symeren.android.model.feed;

// Maps enum ordinals to case indices for switch statements over TicketButtonStatus
public final class TicketButtonSwitchMaps {
    /**
     * CLOSED is 1, NO_TICKETS 2 and OPEN_EVENT 3; AVAILABLE is unset and reads 0.
     */
    public static final int[] TICKET_BUTTON_STATUS_SWITCH = new int[TicketButtonStatus.values().length];

    static {
        TICKET_BUTTON_STATUS_SWITCH[TicketButtonStatus.CLOSED.ordinal()] = 1;
        TICKET_BUTTON_STATUS_SWITCH[TicketButtonStatus.NO_TICKETS.ordinal()] = 2;
        TICKET_BUTTON_STATUS_SWITCH[TicketButtonStatus.OPEN_EVENT.ordinal()] = 3;
    }
}
