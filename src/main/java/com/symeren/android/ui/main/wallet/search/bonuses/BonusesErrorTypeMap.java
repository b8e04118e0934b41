/*
 * Builds a per-ErrorType table of case numbers that the bonuses search code can switch on, sized
 * from ErrorType.values() so every constant has a slot.
 */
package com.symeren.android.ui.main.wallet.search.bonuses;

import com.symeren.android.data.api.error.ErrorHandler;

public final class BonusesErrorTypeMap {
    // Maps ErrorType ordinals to switch case indices.
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType = new int[ErrorHandler.ErrorType.values().length];

    static {
        // IO becomes 1 and EVERYTHING_ELSE becomes 2, while unlisted error types keep the default
        // value 0.
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
    }
}
