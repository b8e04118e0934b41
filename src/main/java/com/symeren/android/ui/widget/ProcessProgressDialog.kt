/*
 * A progress dialog with a transparent window and a custom layout. Calling showCancelable while
 * the dialog is shown, or hide while it is not, does nothing.
 */
package com.symeren.android.ui.widget

import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.symeren.android.R

class ProcessProgressDialog(ctx: Context) : ProgressDialog(ctx) {

    init {
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        window!!.setBackgroundDrawable(ColorDrawable(0))
    }

    fun showCancelable(cancelable: Boolean) {
        if (isShowing)
            return

        setCancelable(cancelable)
        super.show()
    }

    override fun hide() {
        if (!isShowing)
            return

        // Hiding goes through cancel(), so any cancel listener also runs.
        cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_process_progress)
    }
}
