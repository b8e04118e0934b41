/*
 * Turns ErrorHandler.ErrorType ordinals into case numbers for the user-name code, and the array
 * has exactly one slot per enum constant.
 */
package com.symeren.android.ui.personalization.user_name;

import com.symeren.android.data.api.error.ErrorHandler;

public final class UserNameErrorTypeMap {
    // Maps ErrorType ordinals to switch case indices.
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType = new int[ErrorHandler.ErrorType.values().length];

    static {
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        // EVERYTHING_ELSE is assigned 2 and IO 1, and error types not named here default to 0.
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
    }
}
