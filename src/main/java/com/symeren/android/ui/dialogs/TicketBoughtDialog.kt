/*
 * Shows a purchase confirmation dialog that cannot be cancelled, built from a description,
 * resource name and ticket position. These values are given through setTicket before the dialog is
 * shown and are restored from the saved state when it is recreated. onCreate takes both callbacks
 * from the host activity. Each button dismisses the dialog first and then reports to Callback with
 * the value that belongs to it. While the dialog is started, the activity is asked to dim itself
 * and the status bar color is set; onStop resets the color and onDismiss turns the dim off.
 */
package com.symeren.android.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import com.symeren.android.R
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.resetStatusBarColor
import com.symeren.android.util.setStatusBarColor

/**
 * Dialog shown after a ticket purchase. The host activity must implement both ToggleCallback and
 * Callback. The only way to close it is through its three buttons.
 */
class TicketBoughtDialog : DialogFragment() {

    private var description: SpannableStringBuilder? = null

    private var dimCallback: ToggleCallback? = null

    private var callback: Callback? = null

    private var resourceName = ""

    private var ticketPosition = 0

    private var dismissed = false

    private var cachedViews: HashMap<Any, Any>? = null

    fun clearCachedViews() {
        cachedViews?.clear()
    }

    /**
     * Call this before the dialog is shown, because createView reads description when
     * onCreateDialog builds the view. All three values are written out in onSaveInstanceState, so
     * they survive recreation.
     */
    fun setTicket(description: SpannableStringBuilder?, resourceName: String, ticketPosition: Int) {
        this.description = description
        this.resourceName = resourceName
        this.ticketPosition = ticketPosition
    }

    private fun setupButtons(view: View) {
        val close = view.findViewById<ImageView>(R.id.dialogTicketBoughtIvClose).apply {
            setOnClickListener {
                // dismissAllowingStateLoss still dismisses if the click arrives after the activity
                // has saved its state, and the callback runs only after that dismiss call.
                dismissAllowingStateLoss()
                callback?.onClose()
            }
        }

        val inviteFriends = view.findViewById<TypefaceTextView>(R.id.dialogTicketBoughtBtnInviteFriends).apply {
            setOnClickListener {
                dismissAllowingStateLoss()
                callback?.onInviteFriends(resourceName)
            }
        }

        val showQr = view.findViewById<TypefaceTextView>(R.id.dialogTicketBoughtBtnShowQr).apply {
            setOnClickListener {
                dismissAllowingStateLoss()
                callback?.onShowQr(ticketPosition)
            }
        }
    }

    private fun createView(): View {
        val view = activity.layoutInflater.inflate(R.layout.dialog_ticket_bought, null).apply {
            val descriptionView = findViewById<TypefaceTextView>(R.id.dialogTicketBoughtTvDescription)
            descriptionView.text = description

            setupButtons(this)
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the host activity lacks either interface, these casts throw ClassCastException. They
        // run on every onCreate, so after recreation they point at the new activity.
        dimCallback = activity as ToggleCallback
        callback = activity as Callback

        savedInstanceState?.let { state ->
            description = state.getCharSequence("ticket_description")?.let { SpannableStringBuilder(it) }
            // The defaults equal the fields' initial values, so a bundle without these keys leaves
            // the dialog as if setTicket had never been called.
            resourceName = state.getString("ticket_resource_name", "")
            ticketPosition = state.getInt("ticket_position", 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putCharSequence("ticket_description", description)
        outState.putString("ticket_resource_name", resourceName)
        outState.putInt("ticket_position", ticketPosition)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setView(createView())
        // The flag is set on the fragment, and DialogFragment applies it to the dialog returned
        // here; back presses and outside taps are then ignored.
        isCancelable = false

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun onDismiss(di: DialogInterface) {
        // This undoes the onToggled(true) from onStart, and it runs on every dismissal, including
        // the three button clicks.
        dimCallback?.onToggled(false)
        dismissed = false
        super.onDismiss(di)
    }

    override fun onStart() {
        super.onStart()

        dimCallback?.onToggled(true)

        dialog?.window?.run {
            // Dimming is delegated to the activity through ToggleCallback, so the window's own
            // dim is turned off and its background is made transparent.
            setDimAmount(0f)
            setBackgroundDrawableResource(android.R.color.transparent)
            // It is paired with resetStatusBarColor in onStop, so the color is only changed while
            // the dialog is started.
            activity.setStatusBarColor()
        }
    }

    override fun onStop() {
        super.onStop()
        activity.resetStatusBarColor()
    }

    interface Callback {
        fun onShowQr(position: Int)
        fun onInviteFriends(resourceName: String)
        fun onClose()
    }
}
