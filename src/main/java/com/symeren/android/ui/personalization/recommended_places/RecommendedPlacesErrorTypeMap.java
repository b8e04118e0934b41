/*
 * Sets up two tables with the same contents, each mapping ErrorHandler.ErrorType ordinals to case
 * numbers for the recommended places code. Both are sized from ErrorType.values(), so each
 * constant has a slot. The second table is only assigned inside the static block.
 */
package com.symeren.android.ui.personalization.recommended_places;

import com.symeren.android.data.api.error.ErrorHandler;

public final class RecommendedPlacesErrorTypeMap {
    // Maps ErrorType ordinals to switch case indices.
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType = new int[ErrorHandler.ErrorType.values().length];
    /**
     * Final but assigned only in the static initializer below, so it stays null until that block
     * has run.
     */
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType$;

    static {
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
        // Created after the first table is filled, and then given the same IO-to-1 and
        // EVERYTHING_ELSE-to-2 entries; other slots stay 0.
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType$ = new int[ErrorHandler.ErrorType.values().length];
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType$[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType$[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
    }
}
