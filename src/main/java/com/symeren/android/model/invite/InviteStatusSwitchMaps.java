/*
 * Holds three ordinal-indexed tables that map InviteStatus constants to switch case numbers. Each
 * is filled once at class load, and PENDING and UNAVAILABLE read 0 in all of them.
 */
package com.symeren.android.model.invite;

// Maps enum ordinals to case indices for switch statements over InviteStatus
public final class InviteStatusSwitchMaps {
    public static final int[] INVITE_STATUS_SWITCH = new int[InviteStatus.values().length];
    public static final int[] SECOND_INVITE_STATUS_SWITCH;
    public static final int[] THIRD_INVITE_STATUS_SWITCH;

    static {
        // AVAILABLE is 1, DECLINED is 2 and ACCEPTED is 3.
        INVITE_STATUS_SWITCH[InviteStatus.AVAILABLE.ordinal()] = 1;
        INVITE_STATUS_SWITCH[InviteStatus.DECLINED.ordinal()] = 2;
        INVITE_STATUS_SWITCH[InviteStatus.ACCEPTED.ordinal()] = 3;
        SECOND_INVITE_STATUS_SWITCH = new int[InviteStatus.values().length];
        // Only AVAILABLE is numbered, as 1.
        SECOND_INVITE_STATUS_SWITCH[InviteStatus.AVAILABLE.ordinal()] = 1;
        THIRD_INVITE_STATUS_SWITCH = new int[InviteStatus.values().length];
        // Covers the same three statuses as the first table, but ACCEPTED and DECLINED trade
        // numbers: ACCEPTED is 2 and DECLINED is 3.
        THIRD_INVITE_STATUS_SWITCH[InviteStatus.AVAILABLE.ordinal()] = 1;
        THIRD_INVITE_STATUS_SWITCH[InviteStatus.ACCEPTED.ordinal()] = 2;
        THIRD_INVITE_STATUS_SWITCH[InviteStatus.DECLINED.ordinal()] = 3;
    }
}
