/*
 * Holds two ordinal-indexed tables filled once at class load. One maps ResourceType EVENT to 1 and
 * PLACE to 2, and the other maps IconPosition PREFIX to 1 and SUFFIX to 2. All other constants
 * read 0.
 */
package com.symeren.android.model.invite;

import com.symeren.android.model.feed.ResourceType;
import com.symeren.android.model.notifications.notifications.IconPosition;

// Maps enum ordinals to case indices for switch statements over ResourceType and IconPosition
public final class InviteIconSwitchMaps {
    public static final int[] RESOURCE_TYPE_SWITCH = new int[ResourceType.values().length];
    public static final int[] ICON_POSITION_SWITCH;

    static {
        RESOURCE_TYPE_SWITCH[ResourceType.EVENT.ordinal()] = 1;
        RESOURCE_TYPE_SWITCH[ResourceType.PLACE.ordinal()] = 2;
        // This array is sized from IconPosition rather than ResourceType, so it must be indexed
        // only with IconPosition ordinals.
        ICON_POSITION_SWITCH = new int[IconPosition.values().length];
        ICON_POSITION_SWITCH[IconPosition.PREFIX.ordinal()] = 1;
        ICON_POSITION_SWITCH[IconPosition.SUFFIX.ordinal()] = 2;
    }
}
