/*
 * Shows a bottom sheet with two choices, male and female, and reports the pick and the sheet's
 * visibility to one registered EditGenderCallback. setupDialog inflates the layout and keeps it in
 * genderView. onActivityCreated then reaches the sheet's BottomSheetBehavior through that view's
 * parent, so swiping the sheet hidden also dismisses it. If setCallback is not called before
 * showing, the null-safe calls skip every notification.
 */
package com.symeren.android.ui.main.profile.edit_profile

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.view.View
import com.symeren.android.R
import com.symeren.android.model.user.User
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.resetStatusBarColor
import com.symeren.android.util.setStatusBarColor
import org.jetbrains.anko.onClick

class EditGenderDialog : BottomSheetDialogFragment() {

    private var callback: EditGenderCallback? = null

    interface EditGenderCallback {
        fun onVisibilityChanged(visible: Boolean)
        fun onGenderSelected(gender: User.Gender)
    }

    private var genderView: View? = null

    /**
     * Only STATE_HIDDEN matters: it reports the sheet as gone and dismisses the fragment, while
     * other states and sliding are ignored.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) = when (newState) {
            BottomSheetBehavior.STATE_HIDDEN -> {
                callback?.onVisibilityChanged(false)
                dismiss()
            }
            else -> {
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
    }

    /**
     * Each option reports visibility false, then the chosen gender, then dismisses, so the caller
     * hears false before the selection.
     */
    private fun createView(): View {
        val contentView = activity!!.layoutInflater
            .inflate(R.layout.dialog_edit_gender, null)

        contentView.findViewById<TypefaceTextView>(R.id.dialog_edit_gender_tv_male).onClick {
            callback?.onVisibilityChanged(false)
            callback?.onGenderSelected(User.Gender.MALE)
            dismiss()
        }

        contentView.findViewById<TypefaceTextView>(R.id.dialog_edit_gender_tv_female).onClick {
            callback?.onVisibilityChanged(false)
            callback?.onGenderSelected(User.Gender.FEMALE)
            dismiss()
        }

        return contentView
    }

    override fun setupDialog(dialog: Dialog?, style: Int) {
        super.setupDialog(dialog, style)

        genderView = createView()
        dialog?.setContentView(genderView)
    }

    fun setCallback(editGenderCallback: EditGenderCallback) {
        callback = editGenderCallback
    }

    /**
     * Runs after setupDialog, when genderView sits inside the sheet container whose
     * CoordinatorLayout params hold the BottomSheetBehavior.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ((genderView?.parent as View).layoutParams as CoordinatorLayout.LayoutParams)
            .let { (it.behavior as BottomSheetBehavior<*>?) }
            ?.setBottomSheetCallback(bottomSheetCallback)
    }

    /**
     * Also fires after a click or swipe has already reported false, so the callback can receive
     * false more than once.
     */
    override fun onDismiss(di: DialogInterface?) {
        callback?.onVisibilityChanged(false)
        super.onDismiss(di)
    }

    /**
     * Visibility true is reported on every start. Zero dim and a transparent window background
     * leave only the inflated layout visible, and the status bar call is paired with the reset in
     * onStop.
     */
    override fun onStart() {
        super.onStart()
        callback?.onVisibilityChanged(true)
        dialog?.window?.setDimAmount(0f)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        activity.setStatusBarColor()
    }

    override fun onStop() {
        super.onStop()
        activity.resetStatusBarColor()
    }
}
