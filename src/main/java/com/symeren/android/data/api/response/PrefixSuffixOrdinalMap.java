/*
 * Maps IconPosition ordinals to 1 for PREFIX and 2 for SUFFIX, in a table sized by
 * IconPosition.values().length. A caller switches on table[position.ordinal()], and any other
 * constant reads 0.
 */
package com.symeren.android.data.api.response;

import com.symeren.android.model.notifications.notifications.IconPosition;

/**
 * Ordinal lookup table for switches on {@link IconPosition}.
 */
public final class PrefixSuffixOrdinalMap {
    public static final int[] $SwitchMap$com$symeren$android$model$notifications$notifications$IconPosition = new int[IconPosition.values().length];

    static {
        $SwitchMap$com$symeren$android$model$notifications$notifications$IconPosition[IconPosition.PREFIX.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$notifications$notifications$IconPosition[IconPosition.SUFFIX.ordinal()] = 2;
    }
}
