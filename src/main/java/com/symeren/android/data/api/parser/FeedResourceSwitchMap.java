/*
 * Gives ResourceType constants case numbers through one static table indexed by ordinal(), filled
 * once when the class loads. A caller switches on the int it reads.
 */
package com.symeren.android.data.api.parser;

import com.symeren.android.model.feed.ResourceType;

/**
 * Ordinal lookup table for switches on {@link ResourceType}.
 */
public final class FeedResourceSwitchMap {
    public static final int[] $SwitchMap$com$symeren$android$model$feed$ResourceType = new int[ResourceType.values().length];

    static {
        // PLACE is not set here, so it reads 0, and OFFER and NEWS take 3 and 4.
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.EVENT.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.ALBUM.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.OFFER.ordinal()] = 3;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.NEWS.ordinal()] = 4;
    }
}
