/*
 * Shows a bottom sheet with share, report and cancel buttons, and passes the chosen action to one
 * ActionDialogCallback together with the values stored by setContent. setupDialog inflates the
 * content and keeps it in rootView. onActivityCreated then reads the sheet's BottomSheetBehavior
 * from that view's parent, so it depends on setupDialog having run first. Once the sheet is swiped
 * down to hidden, the fragment is dismissed too.
 */
package com.symeren.android.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.view.View
import com.symeren.android.R
import kotlinx.android.synthetic.main.dialog_action.view.*
import org.jetbrains.anko.onClick

/**
 * Bottom sheet behind a card's "more" button: share the card's link or report the card.
 */
class ActionBottomSheetDialog : BottomSheetDialogFragment() {

  private var resourceId: Int = 0
  private var resourceType = ""
  /**
   * A null link from setContent becomes an empty string, so onShare never receives null.
   */
  private var shareUrl = ""
  private var actionCallback: ActionDialogCallback? = null
  private var rootView: View? = null

  interface ActionDialogCallback {
    fun onShare(url: String)
    fun onReport(id: Int, type: String)
  }

  /**
   * Call before showing; the buttons hand these values to the callback.
   */
  fun setContent(id: Int, type: String, shareUrl: String?) {
    this.resourceId = id
    this.resourceType = type
    this.shareUrl = shareUrl ?: ""
  }

  fun setActionCallback(actionCallback: ActionDialogCallback) {
    this.actionCallback = actionCallback
  }

  private fun createView(): View {
    // Inflated without a parent; dialog.setContentView later places it in the sheet's container,
    // whose layout params onActivityCreated reads.
    val contentView = activity!!.layoutInflater.inflate(R.layout.dialog_action, null)

    with(contentView) {
      // Each button closes the sheet after telling the callback.
      dialog_action_tv_share.onClick {
        // The callback is optional; with none set, share and report only close the sheet.
        actionCallback?.onShare(shareUrl)
        dismiss()
      }

      dialog_action_tv_report.onClick {
        actionCallback?.onReport(resourceId, resourceType)
        dismiss()
      }

      dialog_action_tv_cancel.onClick { dismiss() }
    }

    return contentView
  }

  override fun setupDialog(dialog: Dialog, style: Int) {
    super.setupDialog(dialog, style)
    rootView = createView()
    dialog.setContentView(rootView)
  }

  private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
      // A sheet swiped down to hidden closes the fragment with it.
      if (newState == BottomSheetBehavior.STATE_HIDDEN) dismiss()
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The content's parent is the sheet view inside a CoordinatorLayout, and its layout params
    // carry the BottomSheetBehavior that reports state changes.
    val layoutParams = (rootView?.parent as View).layoutParams as CoordinatorLayout.LayoutParams
    val behavior = layoutParams.behavior as BottomSheetBehavior<*>?
    behavior?.setBottomSheetCallback(bottomSheetCallback)
  }
}
