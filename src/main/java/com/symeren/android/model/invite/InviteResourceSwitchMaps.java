/*
 * Holds five ordinal-indexed tables, two keyed by ResourceType and three by InviteStatus, that
 * give each enum constant a switch case number. The static block fills them in order when the
 * class loads. Any constant left unassigned reads 0 and reaches the default branch.
 */
package com.symeren.android.model.invite;

import com.symeren.android.model.feed.ResourceType;

// Maps enum ordinals to case indices for switch statements over ResourceType and InviteStatus
public final class InviteResourceSwitchMaps {
    public static final int[] RESOURCE_TYPE_SWITCH = new int[ResourceType.values().length];
    public static final int[] SECOND_RESOURCE_TYPE_SWITCH;
    public static final int[] INVITE_STATUS_SWITCH;
    public static final int[] SECOND_INVITE_STATUS_SWITCH;
    public static final int[] THIRD_INVITE_STATUS_SWITCH;

    static {
        RESOURCE_TYPE_SWITCH[ResourceType.PLACE.ordinal()] = 1;
        RESOURCE_TYPE_SWITCH[ResourceType.EVENT.ordinal()] = 2;
        // Same mapping as the first table, PLACE to 1 and EVENT to 2, but held in its own array.
        SECOND_RESOURCE_TYPE_SWITCH = new int[ResourceType.values().length];
        SECOND_RESOURCE_TYPE_SWITCH[ResourceType.PLACE.ordinal()] = 1;
        SECOND_RESOURCE_TYPE_SWITCH[ResourceType.EVENT.ordinal()] = 2;
        // Numbers all five InviteStatus constants 1 to 5 in declaration order, so no status
        // reaches the default branch here.
        INVITE_STATUS_SWITCH = new int[InviteStatus.values().length];
        INVITE_STATUS_SWITCH[InviteStatus.PENDING.ordinal()] = 1;
        INVITE_STATUS_SWITCH[InviteStatus.DECLINED.ordinal()] = 2;
        INVITE_STATUS_SWITCH[InviteStatus.ACCEPTED.ordinal()] = 3;
        INVITE_STATUS_SWITCH[InviteStatus.AVAILABLE.ordinal()] = 4;
        INVITE_STATUS_SWITCH[InviteStatus.UNAVAILABLE.ordinal()] = 5;
        SECOND_INVITE_STATUS_SWITCH = new int[InviteStatus.values().length];
        // Only AVAILABLE is numbered, as 1. The other four statuses read 0.
        SECOND_INVITE_STATUS_SWITCH[InviteStatus.AVAILABLE.ordinal()] = 1;
        // Repeats the full five-status numbering of the first status table.
        THIRD_INVITE_STATUS_SWITCH = new int[InviteStatus.values().length];
        THIRD_INVITE_STATUS_SWITCH[InviteStatus.PENDING.ordinal()] = 1;
        THIRD_INVITE_STATUS_SWITCH[InviteStatus.DECLINED.ordinal()] = 2;
        THIRD_INVITE_STATUS_SWITCH[InviteStatus.ACCEPTED.ordinal()] = 3;
        THIRD_INVITE_STATUS_SWITCH[InviteStatus.AVAILABLE.ordinal()] = 4;
        THIRD_INVITE_STATUS_SWITCH[InviteStatus.UNAVAILABLE.ordinal()] = 5;
    }
}
