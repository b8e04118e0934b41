/*
 * Keeps static int tables, indexed by ordinal(), that give ActivityType and ResourceType constants
 * small case numbers. The static block fills every table once, when the class is first used, and
 * nothing writes to them afterwards. A caller reads table[value.ordinal()] and switches on that
 * int. Constants left out of a table keep the default 0 and so reach no numbered case.
 */
package com.symeren.android.data.api.parser;

import com.symeren.android.model.activities.ActivityType;
import com.symeren.android.model.feed.ResourceType;

/**
 * Ordinal lookup tables for switches on {@link ActivityType} and {@link ResourceType}.
 */
public final class ActivityResourceSwitchMap {
    /**
     * The length comes from ActivityType.values(), so any ordinal indexes safely. Because this
     * initializer comes before the static block, the array is already allocated when the block
     * fills it.
     */
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType = new int[ActivityType.values().length];
    /**
     * These final tables have no initializer, so the static block has to assign each of them
     * exactly once.
     */
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$;
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$$;
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$$$;
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$;
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$;
    public static final int[] $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$$;
    public static final int[] $SwitchMap$com$symeren$android$model$feed$ResourceType;

    static {
        // For example, CHECKIN reads 2 here and takes the second case of a switch on this table,
        // while FOLLOW reads 0 and goes to the default.
        $SwitchMap$com$symeren$android$model$activities$ActivityType[ActivityType.LIKE.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$activities$ActivityType[ActivityType.CHECKIN.ordinal()] = 2;
        $SwitchMap$com$symeren$android$model$activities$ActivityType[ActivityType.COMMENT.ordinal()] = 3;
        // This table and the three after it set only LIKE to 1 and COMMENT to 2, leaving CHECKIN
        // at 0.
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
        // This table holds only FOLLOW, and the next one holds only RATE, each as case 1.
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$[ActivityType.FOLLOW.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$$ = new int[ActivityType.values().length];
        $SwitchMap$com$symeren$android$model$activities$ActivityType$$$$$$[ActivityType.RATE.ordinal()] = 1;
        // EVENT through REVIEW are numbered 1 to 8 in listing order; every other ResourceType
        // constant stays 0.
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
