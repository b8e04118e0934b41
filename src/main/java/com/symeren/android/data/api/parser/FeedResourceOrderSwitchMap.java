/*
 * Maps ResourceType constants to case numbers in one static table that is indexed by ordinal() and
 * filled when the class is first used. A caller switches on table[value.ordinal()].
 */
package com.symeren.android.data.api.parser;

import com.symeren.android.model.feed.ResourceType;

/**
 * Ordinal lookup table for switches on {@link ResourceType}.
 */
public final class FeedResourceOrderSwitchMap {
    public static final int[] $SwitchMap$com$symeren$android$model$feed$ResourceType = new int[ResourceType.values().length];

    static {
        // EVENT, ALBUM, PLACE, OFFER and NEWS get 1 to 5; PHOTO, CLIENT, REVIEW and any other
        // constants read 0.
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.EVENT.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.ALBUM.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.PLACE.ordinal()] = 3;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.OFFER.ordinal()] = 4;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.NEWS.ordinal()] = 5;
    }
}
