/*
 * Provides a table from ErrorHandler.ErrorType ordinal to case number for the ticket search code,
 * with its length taken from ErrorType.values().
 */
package com.symeren.android.ui.main.wallet.search.tickets;

import com.symeren.android.data.api.error.ErrorHandler;

public final class TicketsErrorTypeMap {
    // Maps ErrorType ordinals to switch case indices.
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType = new int[ErrorHandler.ErrorType.values().length];

    static {
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        // After this block IO reads 1 and EVERYTHING_ELSE reads 2, and any other constant reads 0.
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
    }
}
