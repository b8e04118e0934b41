/*
 * Holds three int arrays, each indexed by a ResourceType constant's ordinal, that turn the
 * constant into a small case number for a switch. The static block fills all three once, when the
 * class is first used. Each table numbers the constants in its own order, so a case number only
 * has meaning together with its own table. Any constant not assigned in a table reads as the int
 * default 0.
 */
package com.symeren.android.ui.main.discover.adapter;

import com.symeren.android.model.feed.ResourceType;

// Ordinal lookup tables for switches over ResourceType.
public final class ResourceTypeSwitchMap {
    /**
     * Five constants are numbered here, EVENT as 1 through NEWS as 5, and PLACE appears only in
     * this table.
     */
    public static final int[] $SwitchMap$com$symeren$android$model$feed$ResourceType = new int[ResourceType.values().length];
    public static final int[] $SwitchMap$com$symeren$android$model$feed$ResourceType$;
    public static final int[] $SwitchMap$com$symeren$android$model$feed$ResourceType$$;

    static {
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.EVENT.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.ALBUM.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.PLACE.ordinal()] = 3;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.OFFER.ordinal()] = 4;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.NEWS.ordinal()] = 5;
        // ALBUM is 1 here but 2 in the first table and 3 in the last, so a value read from one
        // table must never be matched against another table's cases.
        $SwitchMap$com$symeren$android$model$feed$ResourceType$ = new int[ResourceType.values().length];
        $SwitchMap$com$symeren$android$model$feed$ResourceType$[ResourceType.ALBUM.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$feed$ResourceType$[ResourceType.EVENT.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$feed$ResourceType$[ResourceType.OFFER.ordinal()] = 3;
        $SwitchMap$com$symeren$android$model$feed$ResourceType$[ResourceType.NEWS.ordinal()] = 4;
        $SwitchMap$com$symeren$android$model$feed$ResourceType$$ = new int[ResourceType.values().length];
        $SwitchMap$com$symeren$android$model$feed$ResourceType$$[ResourceType.EVENT.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$feed$ResourceType$$[ResourceType.OFFER.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$feed$ResourceType$$[ResourceType.ALBUM.ordinal()] = 3;
        $SwitchMap$com$symeren$android$model$feed$ResourceType$$[ResourceType.NEWS.ordinal()] = 4;
    }
}
