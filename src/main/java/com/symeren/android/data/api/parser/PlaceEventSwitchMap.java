/*
 * Maps ResourceType ordinals to 1 for PLACE and 2 for EVENT, filled once when the class loads.
 * Every other constant reads 0, so a switch on this table has two numbered cases.
 */
package com.symeren.android.data.api.parser;

import com.symeren.android.model.feed.ResourceType;

/**
 * Ordinal lookup table for switches on {@link ResourceType}.
 */
public final class PlaceEventSwitchMap {
    public static final int[] $SwitchMap$com$symeren$android$model$feed$ResourceType = new int[ResourceType.values().length];

    static {
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.PLACE.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.EVENT.ordinal()] = 2;
    }
}
