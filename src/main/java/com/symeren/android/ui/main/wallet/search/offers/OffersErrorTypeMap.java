/*
 * Maps every ErrorHandler.ErrorType ordinal to a case number for the offer search code, with one
 * array slot per enum constant.
 */
package com.symeren.android.ui.main.wallet.search.offers;

import com.symeren.android.data.api.error.ErrorHandler;

public final class OffersErrorTypeMap {
    // Maps ErrorType ordinals to switch case indices.
    public static final int[] $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType = new int[ErrorHandler.ErrorType.values().length];

    static {
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.IO.ordinal()] = 1;
        // EVERYTHING_ELSE gets case 2 after IO's 1, and error types not set here read as 0.
        $SwitchMap$com$symeren$android$data$api$error$ErrorHandler$ErrorType[ErrorHandler.ErrorType.EVERYTHING_ELSE.ordinal()] = 2;
    }
}
