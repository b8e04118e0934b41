/*
 * Enum that binds each constant to an Android drawable resource id, fixed at construction.
 */
package com.symeren.android.model.notifications.notifications;

import com.symeren.android.R;

public enum IconResource {

    UNIGHTCOIN(R.drawable.ic_bonus_purple_small),
    WHITE_UNIGHTCOIN(R.drawable.ic_bonus_white_small);

    private final int resourceId;

    IconResource(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Returns the drawable id given in the constant's declaration.
     */
    public final int getResourceId() {
        return resourceId;
    }
}
