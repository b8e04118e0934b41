/*
 * Holds three ordinal-indexed tables for ActivityType, filled once when the class loads. Each maps
 * FOLLOW to 1 and ATTEND to 2, and the other seven constants read 0.
 */
package com.symeren.android.model.activities;

// Maps enum ordinals to case indices for switch statements over ActivityType
public final class ActivityTypeSwitchMaps {
    public static final int[] ACTIVITY_TYPE_SWITCH = new int[ActivityType.values().length];
    public static final int[] SECOND_ACTIVITY_TYPE_SWITCH;
    public static final int[] THIRD_ACTIVITY_TYPE_SWITCH;

    static {
        ACTIVITY_TYPE_SWITCH[ActivityType.FOLLOW.ordinal()] = 1;
        ACTIVITY_TYPE_SWITCH[ActivityType.ATTEND.ordinal()] = 2;
        // This is a separate array with the same contents as the first, so a write to one table
        // leaves the others unchanged.
        SECOND_ACTIVITY_TYPE_SWITCH = new int[ActivityType.values().length];
        SECOND_ACTIVITY_TYPE_SWITCH[ActivityType.FOLLOW.ordinal()] = 1;
        SECOND_ACTIVITY_TYPE_SWITCH[ActivityType.ATTEND.ordinal()] = 2;
        THIRD_ACTIVITY_TYPE_SWITCH = new int[ActivityType.values().length];
        THIRD_ACTIVITY_TYPE_SWITCH[ActivityType.FOLLOW.ordinal()] = 1;
        THIRD_ACTIVITY_TYPE_SWITCH[ActivityType.ATTEND.ordinal()] = 2;
    }
}
