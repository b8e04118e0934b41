/*
 * Adapts a Kotlin function to View.OnClickListener, forwarding each clicked view to it.
 */
package com.symeren.android.ui.main.discover.adapter.album_section

import android.view.View

internal class FunctionClickListener(private val callback: (v: View) -> Unit): View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
