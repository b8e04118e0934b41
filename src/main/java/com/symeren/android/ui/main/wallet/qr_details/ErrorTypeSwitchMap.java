/*
 * Gives each ErrorHandler.ErrorType constant a small case number, so code that handles errors can
 * branch on the error kind without relying on the enum's declaration order.
 */
package com.symeren.android.ui.main.wallet.qr_details;

import com.symeren.android.data.api.error.ErrorHandler;

public final class ErrorTypeSwitchMap
{
    // Maps ErrorType ordinals to switch case indices.
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType = new int[ErrorHandler.ErrorType.values().length];

    static {
        // IO maps to 1 and EVERYTHING_ELSE to 2, and any other constant keeps the array default 0.
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
    }
}
