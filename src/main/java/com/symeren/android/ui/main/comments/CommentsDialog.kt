/*
 * Shows a bottom sheet of actions for one comment: copy, cancel, and either delete or report
 * depending on whether the comment is the user's own. The host must call setComment and
 * setCallback before the sheet is built in setupDialog, because the label and click branches read
 * those fields at build time. Each action forwards to the ActionListener and then dismisses the
 * sheet. While the sheet is shown, the listener is told it is visible, the window dim is removed
 * and the status bar color is changed; these are undone on dismiss and stop.
 */
package com.symeren.android.ui.main.comments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.view.View
import com.symeren.android.R
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.setStatusBarColor
import com.symeren.android.util.resetStatusBarColor

class CommentsDialog : BottomSheetDialogFragment() {

    private var dialogView: View? = null
    private var callback: ActionListener? = null

    /**
     * These fields keep their defaults (0, empty, false, empty) if setComment is never called.
     */
    private var commentId: Int = 0
    private var commentType: String = ""
    private var isOwnComment: Boolean = false
    private var message: String = ""

    /**
     * Swiping the sheet fully down hides it without dismissing the fragment, so this callback
     * dismisses it to remove the fragment as well.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // no - op
        }
    }

    private fun createDialogView(): View {
        // activity!! throws if the fragment is not attached when the dialog is set up.
        val view = activity!!.layoutInflater.inflate(R.layout.dialog_comments, null)

        view.findViewById<TypefaceTextView>(R.id.dialog_comments_tv_report).apply {
            // The label is fixed when the view is built, so calling setComment after setupDialog
            // does not relabel it.
            text = getString(if (isOwnComment) R.string.text_delete else R.string.text_report)
            setOnClickListener {
                // The same flag that chose the label picks which listener method gets the click,
                // so the text and the action always match.
                if (isOwnComment)
                    callback?.onDelete(commentId)
                else
                    callback?.onReport(commentId, commentType)
                dismiss()
            }
        }

        view.findViewById<TypefaceTextView>(R.id.dialog_comments_tv_cancel).setOnClickListener { dismiss() }

        view.findViewById<TypefaceTextView>(R.id.dialog_comments_tv_copy).setOnClickListener {
            callback?.onCopy(message)
            dismiss()
        }
        return view
    }

    /**
     * Call before the dialog is shown, since createDialogView reads these values only once.
     */
    fun setComment(resourceId: Int, type: String, isMine: Boolean, message: String) {
        commentId = resourceId
        commentType = type
        isOwnComment = isMine
        this.message = message
    }

    /**
     * The built view is kept in dialogView so that onActivityCreated can reach its parent.
     */
    override fun setupDialog(dialog: Dialog?, style: Int) {
        super.setupDialog(dialog, style)
        dialogView = createDialogView()
        dialog?.setContentView(dialogView)
    }

    fun setCallback(commentsDialogCallback: ActionListener) {
        callback = commentsDialogCallback
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The content view's parent is the sheet container whose CoordinatorLayout params carry
        // the BottomSheetBehavior, so this relies on setupDialog having already set dialogView.
        val params = (dialogView?.parent as View).layoutParams as
                CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        (behavior as BottomSheetBehavior<*>?)?.setBottomSheetCallback(bottomSheetCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The listener is told the sheet is hidden before the fragment's own dismiss handling
        // runs.
        callback?.onSheetVisibilityChanged(false)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        callback?.onSheetVisibilityChanged(true)
        // A zero dim and a transparent window background leave the content behind the sheet
        // visible.
        dialog?.window?.setDimAmount(0f)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        activity.setStatusBarColor()
    }

    override fun onStop() {
        super.onStop()
        // Undoes the status bar change made by setStatusBarColor in onStart.
        activity.resetStatusBarColor()
    }

    /**
     * Receives the user's choice; onSheetVisibilityChanged is called with true in onStart and with
     * false in onDismiss.
     */
    interface ActionListener {
        fun onCopy(message: String)
        fun onDelete(commentId: Int)
        fun onReport(commentId: Int, commentType: String)
        fun onSheetVisibilityChanged(visible: Boolean)
    }
}
