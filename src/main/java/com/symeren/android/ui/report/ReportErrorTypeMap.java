/*
 * Creates a case-number table indexed by ErrorHandler.ErrorType ordinal for the report code, with
 * one entry per enum constant.
 */
package com.symeren.android.ui.report;

import com.symeren.android.data.api.error.ErrorHandler;

public final class ReportErrorTypeMap {
    // Maps ErrorType ordinals to switch case indices.
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType = new int[ErrorHandler.ErrorType.values().length];

    static {
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        // EVERYTHING_ELSE reads 2 and IO reads 1, and all other slots stay 0.
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
    }
}
