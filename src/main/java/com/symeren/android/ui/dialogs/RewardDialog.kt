/*
 * Shows a dialog with a styled reward description, which is supplied through setText and restored
 * from the saved bundle after recreation. The host activity must be a ToggleCallback and is told
 * true in onStart and false in onDismiss. The status bar color is set on start and reset on stop.
 */
package com.symeren.android.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import com.symeren.android.R
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.util.resetStatusBarColor
import com.symeren.android.util.setStatusBarColor
import kotlinx.android.synthetic.main.dialog_reward.view.*

class RewardDialog : DialogFragment() {

  private var callback: ToggleCallback? = null
  private var text: SpannableStringBuilder? = null
  private var shown = false

  private fun createView(): View {
    val myView = activity.layoutInflater.inflate(R.layout.dialog_reward, null)
    // The text is read only once, when the dialog is built, so setText must run before
    // onCreateDialog, and later calls do not update the view.
    myView.dialog_reward_tv_description.text = text
    return myView
  }

  fun setText(text: SpannableStringBuilder?) {
    this.text = text
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Hard cast: the host activity must implement ToggleCallback, or this throws
    // ClassCastException.
    callback = activity as ToggleCallback
    // A dialog rebuilt by the framework gets its text back from the saved state.
    savedInstanceState?.getCharSequence("reward_text")?.let { text = SpannableStringBuilder(it) }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putCharSequence("reward_text", text)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = AlertDialog.Builder(activity)
    builder.setView(createView())
    return builder.create()
  }

  override fun onDismiss(di: DialogInterface?) {
    callback?.onToggled(false)
    shown = false
    super.onDismiss(di)
  }

  override fun onStart() {
    super.onStart()
    callback?.onToggled(true)
    dialog.setCanceledOnTouchOutside(true)
    // The status bar color is set only when a window exists, inside the same block as the dim and
    // background changes.
    dialog?.window?.let {
      it.setDimAmount(0.0f)
      it.setBackgroundDrawableResource(android.R.color.transparent)
      activity.setStatusBarColor()
    }
  }

  override fun onStop() {
    super.onStop()
    activity.resetStatusBarColor()
  }


}
