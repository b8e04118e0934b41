/*
 * Builds the ErrorType-to-case-number table used by the wallet tickets code, with one int slot for
 * each ErrorHandler.ErrorType constant.
 */
package com.symeren.android.ui.main.wallet.tickets;

import com.symeren.android.data.api.error.ErrorHandler;

public final class WalletTicketsErrorTypeMap {
    // Maps ErrorType ordinals to switch case indices.
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType = new int[ErrorHandler.ErrorType.values().length];

    static {
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        // This pairs EVERYTHING_ELSE with 2, next to IO's 1, and leaves all other slots at 0.
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
    }
}
