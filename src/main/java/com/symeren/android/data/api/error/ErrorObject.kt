package com.symeren.android.data.api.error

/**
 * Mutable error result; ErrorBodyParser overwrites its fields after construction.
 */
data class ErrorObject(var errorType: ErrorHandler.ErrorType,
                       var errorSubType: ErrorHandler.ErrorSubType,
                       var message: String = "")
