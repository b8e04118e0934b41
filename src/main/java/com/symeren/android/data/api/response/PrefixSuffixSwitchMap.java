/*
 * Turns IconPosition values into case numbers: PREFIX reads 1 and SUFFIX reads 2 at their ordinal
 * indexes. The table is filled once when the class loads, and any unlisted constant reads 0.
 */
package com.symeren.android.data.api.response;

import com.symeren.android.model.notifications.notifications.IconPosition;

/**
 * Ordinal lookup table for switches on {@link IconPosition}.
 */
public final class PrefixSuffixSwitchMap {
    public static final int[] $SwitchMap$com$symeren$android$model$notifications$notifications$IconPosition = new int[IconPosition.values().length];

    static {
        $SwitchMap$com$symeren$android$model$notifications$notifications$IconPosition[IconPosition.PREFIX.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$notifications$notifications$IconPosition[IconPosition.SUFFIX.ordinal()] = 2;
    }
}
