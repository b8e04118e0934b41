/*
 * Maps each ErrorHandler.ErrorType ordinal to a switch case number, IO to 1 and EVERYTHING_ELSE to
 * 2. Any other constant stays 0, and the static block fills the table once, when the class is
 * first used.
 */
package com.symeren.android.ui.main.explore.people;

import com.symeren.android.data.api.error.ErrorHandler;

// Ordinal lookup table for switches over ErrorHandler.ErrorType.
public final class PeopleErrorTypeSwitchMap {
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType = new int[ErrorHandler.ErrorType.values().length];

    static {
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
    }
}
