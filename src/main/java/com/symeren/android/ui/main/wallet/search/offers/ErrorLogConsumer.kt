package com.symeren.android.ui.main.wallet.search.offers

import com.symeren.android.app.log.Logger
import io.reactivex.functions.Consumer

/**
 * Error handler for subscriptions, so stream errors go to Logger.log instead of being thrown.
 */
object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.log(t)
    }
}
