package com.symeren.android.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.symeren.android.R
import com.symeren.android.ui.ToggleCallback
import kotlinx.android.synthetic.main.dialog_wallet_added.view.*
import org.jetbrains.anko.onClick

/**
 * Tells the user that an offer was added to the wallet.
 */
class WalletAddedDialog : DialogFragment() {
  private var callback: ToggleCallback? = null

  private fun createView(): View {
    val myView = activity.layoutInflater.inflate(R.layout.dialog_wallet_added, null)
    myView.dialog_wallet_added_btn_done.onClick { dismiss() }
    return myView
  }

  /**
   * Call before show, so the same instance is never added twice.
   */
  fun dismissIfShown() {
    if (isAdded) dismiss()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A host activity that doesn't dim its view just gets no callbacks.
    callback = activity as? ToggleCallback
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = AlertDialog.Builder(activity)
    builder.setView(createView())
    return builder.create()
  }

  override fun onDismiss(di: DialogInterface?) {
    callback?.onToggled(false)
    super.onDismiss(di)
  }

  override fun onStart() {
    super.onStart()
    callback?.onToggled(true)
    dialog.setCanceledOnTouchOutside(true)
    dialog?.window?.setDimAmount(0.0f)
    dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
  }
}
