// Stand-in for Anko 0.9 (anko-common) Dialogs: alert(...) and its AlertDialogBuilder DSL (buttons, onCancel,
// cancellable, show), over android.app.AlertDialog. Only the members the app calls.
@file:JvmName("DialogsKt")
package org.jetbrains.anko

import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface

fun Context.alert(message: Int, title: Int? = null, init: (AlertDialogBuilder.() -> Unit)? = null): AlertDialogBuilder {
    val dialogBuilder = AlertDialogBuilder(this)
    dialogBuilder.builder.setMessage(message)
    if (title != null) dialogBuilder.builder.setTitle(title)
    if (init != null) dialogBuilder.init()
    return dialogBuilder
}

fun Context.alert(message: String, title: String? = null, init: (AlertDialogBuilder.() -> Unit)? = null): AlertDialogBuilder {
    val dialogBuilder = AlertDialogBuilder(this)
    dialogBuilder.builder.setMessage(message)
    if (title != null) dialogBuilder.builder.setTitle(title)
    if (init != null) dialogBuilder.init()
    return dialogBuilder
}

fun Fragment.alert(message: Int, title: Int? = null, init: (AlertDialogBuilder.() -> Unit)? = null): AlertDialogBuilder =
        activity.alert(message, title, init)

class AlertDialogBuilder(val ctx: Context) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(ctx)

    // The dialog made by the last show(), null before it
    var dialog: AlertDialog? = null
        private set

    var isCancelable: Boolean = true
        set(value) {
            field = value
            builder.setCancelable(value)
        }

    fun cancellable(value: Boolean = true) {
        isCancelable = value
    }

    fun onCancel(callback: () -> Unit) {
        builder.setOnCancelListener { callback() }
    }

    fun positiveButton(positiveText: Int = android.R.string.ok, callback: DialogInterface.() -> Unit) {
        builder.setPositiveButton(positiveText) { dialog, _ -> dialog.callback() }
    }

    fun negativeButton(negativeText: Int = android.R.string.cancel, callback: DialogInterface.() -> Unit) {
        builder.setNegativeButton(negativeText) { dialog, _ -> dialog.callback() }
    }

    fun okButton(callback: DialogInterface.() -> Unit) = positiveButton(android.R.string.ok, callback)

    fun yesButton(callback: DialogInterface.() -> Unit) = positiveButton(android.R.string.yes, callback)

    fun cancelButton(callback: DialogInterface.() -> Unit) = negativeButton(android.R.string.cancel, callback)

    fun noButton(callback: DialogInterface.() -> Unit) = negativeButton(android.R.string.no, callback)

    fun show(): AlertDialogBuilder {
        dialog = builder.create()
        dialog!!.show()
        return this
    }
}
