/*
 * Maps a CharSequence to its String form for Rx streams.
 */
package com.symeren.android.ui.main.wallet.search.tickets

import io.reactivex.functions.Function

internal object ToStringMapper : Function<CharSequence, String> {
    override fun apply(it: CharSequence): String {
        return it.toString()
    }
}
