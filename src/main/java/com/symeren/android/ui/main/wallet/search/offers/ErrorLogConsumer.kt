package com.symeren.android.ui.main.wallet.search.offers

import a.a.a
import io.reactivex.functions.Consumer

/**
 * Error handler for subscriptions, so stream errors go to a.a instead of being thrown.
 */
object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        a.a(t)
    }
}
