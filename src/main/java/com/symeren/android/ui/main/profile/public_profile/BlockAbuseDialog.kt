/*
 * Shows a bottom sheet with report, block/unblock and cancel actions for one user and forwards the
 * chosen action to a Callback. setupDialog inflates the view and wires the clicks.
 * onActivityCreated then attaches the sheet behavior listener and picks the block label from the
 * stored flag, so setBlockTarget must run before that point. onStart and onDismiss report
 * visibility through the callback. Dragging the sheet fully hidden dismisses it.
 */
package com.symeren.android.ui.main.profile.public_profile

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.view.View
import com.symeren.android.R
import com.symeren.android.ui.widget.typeface.TypefaceTextView

class BlockAbuseDialog : BottomSheetDialogFragment() {

    /**
     * Each call carries the values stored by setBlockTarget at the moment of the tap.
     */
    interface Callback {
        fun onReport(userId: Int, userType: String)
        fun onBlockChanged(userId: Int, blocked: Boolean)
        fun onVisibilityChanged(visible: Boolean)
    }

    private var callback: Callback? = null

    /**
     * Defaults of 0, empty and false stay in place until setBlockTarget runs; the click listeners
     * read these fields when tapped, not when they are wired.
     */
    private var userId = 0
    private var userType = ""
    private var blocked = false

    private var dialogView: View? = null

    private fun createDialogView(): View {
        // Throws if the fragment is not attached to an activity.
        val view = activity!!.layoutInflater.inflate(R.layout.dialog_block_abuse, null)

        // report
        view.findViewById<TypefaceTextView>(R.id.dialog_block_abuse_tv_report)
                .setOnClickListener {
                    callback?.onReport(userId, userType)
                    // Dismissing after forwarding also triggers onDismiss, so
                    // onVisibilityChanged(false) follows the report call.
                    dismiss()
                }

        // block / unblock
        view.findViewById<TypefaceTextView>(R.id.dialog_block_abuse_tv_block)
                .setOnClickListener {
                    // Passes the current blocked state, the one shown by the label, rather than
                    // the state the user wants, so the receiver must invert it.
                    callback?.onBlockChanged(userId, blocked)
                    dismiss()
                }

        // cancel
        view.findViewById<TypefaceTextView>(R.id.dialog_block_abuse_tv_cancel)
                .setOnClickListener { dismiss() }

        return view
    }

    fun setBlockTarget(userId: Int, userType: String, blocked: Boolean) {
        this.userId = userId
        this.userType = userType
        this.blocked = blocked
    }

    override fun setupDialog(dialog: Dialog?, style: Int) {
        super.setupDialog(dialog, style)
        dialogView = createDialogView()
        dialog?.setContentView(dialogView)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Relies on setupDialog having set dialogView; if it were null the cast to View would
        // throw. The parent is the sheet container whose CoordinatorLayout params hold the
        // BottomSheetBehavior.
        val params = (dialogView?.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior as BottomSheetBehavior<*>?
        behavior?.setBottomSheetCallback(bottomSheetCallback)

        // Example: blocked = true shows text_unblock, false shows text_block.
        dialogView?.findViewById<TypefaceTextView>(R.id.dialog_block_abuse_tv_block)
                ?.text = getString(if (blocked) R.string.text_unblock else R.string.text_block)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(di: DialogInterface?) {
        // The callback hears about the hide before the fragment's own dismiss handling runs.
        callback?.onVisibilityChanged(false)
        super.onDismiss(di)
    }

    override fun onStart() {
        super.onStart()
        callback?.onVisibilityChanged(true)
        // No dimming and a transparent window background, so only the inflated layout is visible.
        dialog?.window?.setDimAmount(0f)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Only STATE_HIDDEN is acted on; every other state is ignored.
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> {
                    dismiss()
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }
}
