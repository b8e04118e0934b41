/*
 * Shows a titled QR code built from a hash string. The bitmap is generated off the main thread,
 * with a progress indicator shown until the bitmap arrives or an error text replaces it. In
 * onCreate the host activity is taken as an optional ToggleCallback, which is told true in onStart
 * and false in onDismiss. It is also taken as an optional Callback, which hears onConfirm when the
 * cancel button is tapped. Hash and title come from setContent or, after recreation, from the
 * saved bundle, so setContent must run before the view is built. onDismiss frees the bitmap and
 * drops any pending generation, while onStart and onStop set and reset the status bar color.
 */
package com.symeren.android.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.google.zxing.WriterException
import com.symeren.android.R
import com.symeren.android.qrcode.QrCodeGenerator
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.util.resetStatusBarColor
import com.symeren.android.util.setStatusBarColor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import java.util.concurrent.Callable
import kotlinx.android.synthetic.main.dialog_qr.view.*
import org.jetbrains.anko.onClick

/**
 * Dialog that shows a QR code generated from a hash.
 */
class QrCodeDialog : DialogFragment() {
  private var shown = false
  private var title: String? = null
  private var hash: String? = null
  private var callback: ToggleCallback? = null
  private var listener: Callback? = null
  private var qrBitmap: Bitmap? = null
  private var disposable: Disposable? = null


  /**
   * Wraps the generator so that Single.fromCallable runs it lazily on the subscribing scheduler. A
   * WriterException becomes an error signal, which goes to the error Consumer.
   */
  private class QrBitmapCallable(private val hash: String, private val size: Int) : Callable<Bitmap> {

    @Throws(WriterException::class)
    fun generateBitmap(): Bitmap = QrCodeGenerator.toBitmap(hash, size, size)

    override fun call() = generateBitmap()
  }

  private fun createView() : View {
    val myView = activity.layoutInflater.inflate(R.layout.dialog_qr, null)

    myView.dialog_qr_btn_cancel.onClick {
      dismiss()
      listener?.onConfirm()
    }

    myView.dialog_qr_tv_title.text = getString(R.string.text_format_qr_dialog_title, title)

    val h = hash
    //We will generate the Bitmap and display if it successes,
    //otherwise, we would show the error text.
    if (h != null) {
      myView.dialog_qr_progress.visibility = View.VISIBLE
      // 256 is used as both width and height. Generation runs on the computation scheduler, and
      // results arrive on the main thread, where the views may be touched. The Disposable is kept
      // so that onDismiss can stop delivery.
      disposable = Single.fromCallable(QrBitmapCallable(h, 256))
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally(io.reactivex.functions.Action {
          // doFinally runs after either success or error, so the spinner is hidden in both cases.
          myView.dialog_qr_progress.visibility = View.GONE
        })
        .subscribe(
          Consumer<Bitmap> { b ->
            myView.dialog_qr_iv_qr.visibility = View.VISIBLE
            // Kept so that onDismiss can recycle it.
            qrBitmap = b
            myView.dialog_qr_iv_qr.setImageBitmap(b)
          },
          Consumer<Throwable> {
            myView.dialog_qr_tv_error.visibility = View.VISIBLE
            myView.dialog_qr_iv_qr.visibility = View.INVISIBLE
          }
        )
    }
    return myView
  }

  fun setContent(hashString: String?, titleString: String?) {
    this.hash = hashString
    this.title = titleString
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putString("hash", this.hash)
    outState.putString("title", this.title)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // These are safe casts, so a host that implements neither interface simply receives no toggle
    // or confirm notifications.
    callback = activity as? ToggleCallback
    listener = activity as? Callback
    if (savedInstanceState != null) {
      hash = savedInstanceState.getString("hash")
      title = savedInstanceState.getString("title")
    }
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
    // Recycle and dispose run after super.onDismiss. Disposing stops a generation still in flight
    // from delivering into the dropped view.
    qrBitmap?.recycle()
    disposable?.dispose()
  }

  override fun onStart() {
    super.onStart()
    callback?.onToggled(true)
    // The dialog closes on an outside tap, and that path still goes through onDismiss.
    dialog.setCanceledOnTouchOutside(true)
    dialog?.window?.setDimAmount(0.0f)
    dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    activity.setStatusBarColor()
  }

  override fun onStop() {
    super.onStop()
    activity.resetStatusBarColor()
  }

  override fun show(manager: FragmentManager?, tag: String?) {
    if (shown) {
      return
    }
    super.show(manager, tag)
    shown = true
  }

  interface Callback {
    fun onConfirm()
  }
}
