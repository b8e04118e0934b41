/*
 * Shows a bottom sheet with four actions for one address. Two actions copy the English or Chinese
 * text to the clipboard, one passes the stored location to the Callback, and one only closes the
 * sheet. setAddresses and setCallback must be called before the user taps, because the click
 * handlers read those fields at that moment. setupDialog builds the content view, and
 * onActivityCreated then finds the BottomSheetBehavior around it so that a swipe to hidden also
 * dismisses the sheet. The shown flag stops show from adding the fragment twice until onDismiss
 * clears it.
 */
package com.symeren.android.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.FragmentManager
import android.view.View
import com.symeren.android.app.log.Logger
import com.amap.api.maps.model.LatLng
import com.symeren.android.R
import kotlinx.android.synthetic.main.dialog_address.view.*
import org.jetbrains.anko.clipboardManager
import org.jetbrains.anko.onClick

/**
 * Bottom sheet that copies the English or Chinese address to the clipboard
 * or hands the address location to the callback.
 */

class AddressDialog : BottomSheetDialogFragment() {
  private var addressView: View? = null
  private var shown = false
  private var callback: Callback? = null
  /**
   * Stays null until setAddresses runs, and until then the location action hands null to
   * onLocationPicked.
   */
  private var location: LatLng? = null
  private var chineseAddress: String = ""
  private var englishAddress: String = ""

  /**
   * Attached in onActivityCreated. When the user drags the sheet fully closed, the callback hears
   * false and the fragment is dismissed, and every other state is ignored.
   */
  private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
      when(newState) {
        BottomSheetBehavior.STATE_HIDDEN -> {
          callback?.onVisibilityChanged(false)
          dismiss()
        }
        else -> {}
      }
    }
    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
  }

  /**
   * Writes the address to the host activity's clipboard as its text, and both branches set the
   * clipboard. activity!! throws if the fragment is not attached.
   */
  private fun showAddressText(address: String) {
    if (address.isEmpty())
      activity!!.clipboardManager.text = ""
    else {
      activity!!.clipboardManager.text = address
    }
  }

  private fun createView(): View {
    val view: View = activity!!.layoutInflater.inflate(R.layout.dialog_address, null)

    view.dialog_address_tv_english.onClick {
      callback?.onVisibilityChanged(false)
      showAddressText(englishAddress)
      dismiss()
    }
    view.dialog_address_tv_chinese.onClick {
      callback?.onVisibilityChanged(false)
      showAddressText(chineseAddress)
      dismiss()
    }
    view.dialog_address_tv_cancel.onClick {
      callback?.onVisibilityChanged(false)
      dismiss()
    }
    view.dialog_address_tv_location.onClick {
      if (callback != null)
        callback?.onLocationPicked(location)
      else
        Logger.log("Callback is null")
      dismiss()
    }
    return view
  }

  /**
   * Runs before onActivityCreated, which relies on addressView being set here and already placed
   * inside the sheet container.
   */
  override fun setupDialog(dialog: Dialog, style: Int) {
    super.setupDialog(dialog, style)
    addressView = createView()
    dialog.setContentView(addressView)
  }

  override fun show(manager: FragmentManager?, tag: String?) {
    if (shown) {
      return
    }
    super.show(manager, tag)
    shown = true
  }

  fun setCallback(actionDialogCallback: Callback) {
    this.callback = actionDialogCallback
  }

  fun setAddresses(englishAddress: String, chineseAddress: String, latitude: Double, longitude: Double) {
    this.englishAddress = englishAddress
    this.chineseAddress = chineseAddress
    location = LatLng(latitude, longitude)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The content view's parent is the bottom sheet container, and its CoordinatorLayout params
    // carry the BottomSheetBehavior. The cast to View throws if setupDialog has not yet attached
    // addressView.
    val parent = addressView?.parent as View
    val layoutParams = parent.layoutParams as CoordinatorLayout.LayoutParams
    val behavior = layoutParams.behavior as BottomSheetBehavior<*>?
    behavior?.setBottomSheetCallback(bottomSheetCallback)
  }

  override fun onDismiss(di: DialogInterface?) {
    callback?.onVisibilityChanged(false)
    // Cleared so that a later show call can display the sheet again.
    shown = false
    super.onDismiss(di)
  }

  override fun onStart() {
    super.onStart()
    callback?.onVisibilityChanged(true)
    // With no dim and a transparent window background, only the layout's own drawing shows over
    // the activity.
    dialog?.window?.setDimAmount(0.0f)
    dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
  }

  interface Callback {
    fun onVisibilityChanged(isVisible: Boolean)
    fun onLocationPicked(location: LatLng?)
  }
}
