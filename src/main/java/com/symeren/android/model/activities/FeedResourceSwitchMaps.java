/*
 * Holds four ordinal-indexed tables that map only PLACE and EVENT to switch case numbers. Every
 * other ResourceType constant reads 0, which sends a switch to its default branch.
 */
package com.symeren.android.model.activities;

import com.symeren.android.model.feed.ResourceType;

// Maps enum ordinals to case indices for switch statements over ResourceType
public final class FeedResourceSwitchMaps {
    public static final int[] RESOURCE_TYPE_SWITCH = new int[ResourceType.values().length];
    public static final int[] SECOND_RESOURCE_TYPE_SWITCH;
    public static final int[] THIRD_RESOURCE_TYPE_SWITCH;
    public static final int[] FOURTH_RESOURCE_TYPE_SWITCH;

    static {
        // Only this first table puts PLACE before EVENT: PLACE is 1 here but 2 in the other three
        // tables.
        RESOURCE_TYPE_SWITCH[ResourceType.PLACE.ordinal()] = 1;
        RESOURCE_TYPE_SWITCH[ResourceType.EVENT.ordinal()] = 2;
        SECOND_RESOURCE_TYPE_SWITCH = new int[ResourceType.values().length];
        SECOND_RESOURCE_TYPE_SWITCH[ResourceType.EVENT.ordinal()] = 1;
        SECOND_RESOURCE_TYPE_SWITCH[ResourceType.PLACE.ordinal()] = 2;
        THIRD_RESOURCE_TYPE_SWITCH = new int[ResourceType.values().length];
        THIRD_RESOURCE_TYPE_SWITCH[ResourceType.EVENT.ordinal()] = 1;
        THIRD_RESOURCE_TYPE_SWITCH[ResourceType.PLACE.ordinal()] = 2;
        FOURTH_RESOURCE_TYPE_SWITCH = new int[ResourceType.values().length];
        FOURTH_RESOURCE_TYPE_SWITCH[ResourceType.EVENT.ordinal()] = 1;
        FOURTH_RESOURCE_TYPE_SWITCH[ResourceType.PLACE.ordinal()] = 2;
    }
}
