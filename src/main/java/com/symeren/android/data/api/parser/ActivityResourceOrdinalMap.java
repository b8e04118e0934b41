/*
 * Holds static int tables that turn ActivityType and ResourceType constants into small case
 * numbers, each indexed by a constant's ordinal(). All tables are filled once, in the static
 * initializer, when the class is first used. A caller converts an enum value with
 * table[value.ordinal()] and switches on the result. Any constant that is not written into a table
 * reads 0, the int default, so it matches no numbered case.
 */
package com.symeren.android.data.api.parser;

import com.symeren.android.model.activities.ActivityType;
import com.symeren.android.model.feed.ResourceType;

/**
 * Ordinal lookup tables for switches on {@link ActivityType} and {@link ResourceType}.
 */
public final class ActivityResourceOrdinalMap {
    /**
     * Sized from ActivityType.values().length so every ordinal is a valid index. Static
     * initializers run in textual order, so this array exists before the static block below writes
     * into it.
     */
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType = new int[ActivityType.values().length];
    /**
     * Declared final without a value, so this table and the ones after it must each be assigned
     * exactly once in the static block.
     */
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$;
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$$;
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$$$;
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$;
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$;
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$$;
    public static final int[] $SwitchMap$com$symeren$android$model$feed$ResourceType;

    static {
        // Example: a COMMENT value reads 3 here, so a switch on this table takes its third case,
        // while FOLLOW or RATE read 0 and fall to the default.
        $SwitchMap$com$symeren$android$model$activities$ActivityType[ActivityType.LIKE.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$activities$ActivityType[ActivityType.CHECKIN.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$activities$ActivityType[ActivityType.COMMENT.ordinal()] = 3;
        // The next four tables each map LIKE to 1 and COMMENT to 2 only, so CHECKIN reads 0 in all
        // of them.
        $SwitchMap$com$symeren$android$model$activities$ActivityType$ = new int[ActivityType.values().length];
        $SwitchMap$com$symeren$android$model$activities$ActivityType$[ActivityType.LIKE.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$activities$ActivityType$[ActivityType.COMMENT.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$ = new int[ActivityType.values().length];
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$[ActivityType.LIKE.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$[ActivityType.COMMENT.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$ = new int[ActivityType.values().length];
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$[ActivityType.LIKE.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$[ActivityType.COMMENT.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$ = new int[ActivityType.values().length];
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$[ActivityType.LIKE.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$[ActivityType.COMMENT.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$ = new int[ActivityType.values().length];
        // Only FOLLOW is set in this table, and only RATE in the next, so a switch on either has a
        // single numbered case.
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$[ActivityType.FOLLOW.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$$ = new int[ActivityType.values().length];
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$$[ActivityType.RATE.ordinal()] = 1;
        // Eight ResourceType constants get 1 through 8 in the order listed; any other constant
        // reads 0.
        $SwitchMap$com$symeren$android$model$feed$ResourceType = new int[ResourceType.values().length];
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.EVENT.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.ALBUM.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.PHOTO.ordinal()] = 3;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.OFFER.ordinal()] = 4;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.NEWS.ordinal()] = 5;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.CLIENT.ordinal()] = 6;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.PLACE.ordinal()] = 7;
        $SwitchMap$com$symeren$android$model$feed$ResourceType[ResourceType.REVIEW.ordinal()] = 8;
    }
}
