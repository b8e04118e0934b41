/*
 * Holds a per-ErrorType array of case numbers for the tags code, with its length set by
 * ErrorHandler.ErrorType.values().
 */
package com.symeren.android.ui.personalization.tags;

import com.symeren.android.data.api.error.ErrorHandler;

public final class TagsErrorTypeMap {
    // Maps ErrorType ordinals to switch case indices.
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType = new int[ErrorHandler.ErrorType.values().length];

    static {
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        // This adds 2 for EVERYTHING_ELSE alongside 1 for IO, and every other type stays 0.
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
    }
}
