/*
 * Logs every Throwable it receives; used as an Rx error consumer.
 */
package com.symeren.android.ui.main.wallet.search.tickets

import com.symeren.android.app.log.Logger
import io.reactivex.functions.Consumer

internal object ThrowableLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Logger.log(it)
    }
}
