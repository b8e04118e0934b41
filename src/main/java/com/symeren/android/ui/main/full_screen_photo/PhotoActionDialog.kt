/*
 * A bottom-sheet menu of report, share, save and cancel actions for one photo. The host calls
 * setPhotoInfo and setListener before showing it. setupDialog inflates the content, and
 * onActivityCreated then reaches the BottomSheetBehavior through that content's parent to set the
 * peek height and dismiss on hide. onStart and onDismiss tell the listener when the sheet shows or
 * goes away, and every action button forwards to the listener and then closes the sheet.
 */
package com.symeren.android.ui.main.full_screen_photo

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.view.View
import com.symeren.android.R
import kotlinx.android.synthetic.main.dialog_full_screen_photo.view.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick

class FullScreenMoreDialog : BottomSheetDialogFragment() {

  /**
   * These defaults, 0 and empty strings, are passed to the listener unchanged if setPhotoInfo is
   * never called.
   */
  private var photoId: Int = 0
  private var feedType = ""
  private var shareUrl = ""
  /**
   * Nullable, so the buttons still dismiss the sheet when no listener was set.
   */
  private var listener: ActionListener? = null
  private var rootView: View? = null

  interface ActionListener {

    fun onVisibilityChanged(visible: Boolean)
    fun onReport(id: Int, type: String)
    fun onShare(url: String)
    fun onSave()
  }

  fun setPhotoInfo(photoId: Int, feedType: String, shareUrl: String) {
    this.photoId = photoId
    this.feedType = feedType
    this.shareUrl = shareUrl
  }

  fun setListener(listener: ActionListener) {
    this.listener = listener
  }

  private fun createView(): View {
    val contentView = activity!!.layoutInflater
        .inflate(R.layout.dialog_full_screen_photo, null)

    with(contentView) {
      dialog_full_screen_tv_report.onClick {
        listener?.onReport(photoId, feedType)
        dismiss()
      }

      dialog_full_screen_tv_cancel.onClick { dismiss() }

      dialog_full_screen_tv_share.onClick {
        listener?.onShare(shareUrl);
        dismiss()
      }

      dialog_full_screen_tv_save.onClick {
        listener?.onSave()
        dismiss()
      }
    }

    return contentView
  }

  override fun setupDialog(dialog: Dialog?, style: Int) {
    super.setupDialog(dialog, style)

    // Kept in rootView because onActivityCreated needs this view's parent to reach the
    // bottom-sheet behavior.
    rootView = createView()
    dialog?.setContentView(rootView)
  }

  private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
      /**
       * Dismiss the dialog if the bottomSheetBehavior is in Hidden state
       */
      when (newState) {
        BottomSheetBehavior.STATE_HIDDEN -> dismiss()
      }
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Requires setupDialog to have run first, and the parent's layout params must be
    // CoordinatorLayout.LayoutParams or the casts throw. A null behavior skips the block below.
    val bottomSheetBehavior = (rootView?.parent as View)
        .layoutParams.run {
      this as CoordinatorLayout.LayoutParams
      behavior as BottomSheetBehavior<View>?
    }

    bottomSheetBehavior?.run {
      setBottomSheetCallback(bottomSheetCallback)

      val peekHeight = activity!!.dimen(R.dimen.peek_height)
      setPeekHeight(peekHeight)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * The listener hears false before super runs, whether the sheet closed by a button, by cancel or
   * by reaching the hidden state.
   */
  override fun onDismiss(dialog: DialogInterface?) {
    listener?.onVisibilityChanged(false)
    super.onDismiss(dialog)
  }

  override fun onStart() {
    super.onStart()
    listener?.onVisibilityChanged(true)
    // Zero dim and a transparent window background leave the photo behind the sheet fully visible.
    dialog?.window?.setDimAmount(0f)
    dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
  }
}
