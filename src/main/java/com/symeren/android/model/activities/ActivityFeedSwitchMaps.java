/*
 * Holds two ordinal-indexed tables that map EVENT, ALBUM, NEWS and OFFER to switch case numbers 1
 * to 4. Every other ResourceType constant reads 0. Both arrays are filled once in the static
 * block.
 */
package com.symeren.android.model.activities;

import com.symeren.android.model.feed.ResourceType;

// Maps enum ordinals to case indices for switch statements over ResourceType
public final class ActivityFeedSwitchMaps {
    public static final int[] RESOURCE_TYPE_SWITCH = new int[ResourceType.values().length];
    public static final int[] SECOND_RESOURCE_TYPE_SWITCH;

    static {
        RESOURCE_TYPE_SWITCH[ResourceType.EVENT.ordinal()] = 1;
        RESOURCE_TYPE_SWITCH[ResourceType.ALBUM.ordinal()] = 2;
        RESOURCE_TYPE_SWITCH[ResourceType.NEWS.ordinal()] = 3;
        RESOURCE_TYPE_SWITCH[ResourceType.OFFER.ordinal()] = 4;
        // This table numbers the same four types in a different order: NEWS is 1 here but 3 in the
        // first table. A switch must read the table that matches its own case numbering.
        SECOND_RESOURCE_TYPE_SWITCH = new int[ResourceType.values().length];
        SECOND_RESOURCE_TYPE_SWITCH[ResourceType.NEWS.ordinal()] = 1;
        SECOND_RESOURCE_TYPE_SWITCH[ResourceType.OFFER.ordinal()] = 2;
        SECOND_RESOURCE_TYPE_SWITCH[ResourceType.EVENT.ordinal()] = 3;
        SECOND_RESOURCE_TYPE_SWITCH[ResourceType.ALBUM.ordinal()] = 4;
    }
}
