/*
 * View helpers for inflation, RecyclerView scrolling, fading with visibility changes,
 * listener-free state changes, Enter-key handling, link taps and Fresco image loading. The two
 * setEnabledAnimated overloads share one fade scheme. The view is made visible at the start, and
 * at the end it stays visible or becomes GONE depending on enabled; only the second overload also
 * runs a callback. Both loadImage variants build the same progressive Fresco request and reuse the
 * view's existing controller.
 */
package com.symeren.android.util

import android.net.Uri
import android.support.annotation.LayoutRes
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorListener
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.symeren.android.ui.widget.zoomable_drawee.ZoomableDraweeView

/**
 * With attachToRoot false, the parent is used only to supply layout params, and the inflated view
 * is returned unattached.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

fun RecyclerView.scrollToTop(calledPositionHack: Int = 3) {
    // Already at the top, so nothing is scrolled.
    if (this.computeVerticalScrollOffset() == 0) return

    val manager = this.layoutManager
    // GridLayoutManager extends LinearLayoutManager, so the first branch also catches it. Any
    // other manager returns without scrolling.
    val lastVisibleItemPosition = when (manager) {
        is LinearLayoutManager -> manager.findLastCompletelyVisibleItemPosition()
        is GridLayoutManager -> manager.findLastCompletelyVisibleItemPosition()
        else -> return
    }

    // If no item is fully visible (-1), or the list is past calledPositionHack, it jumps there
    // first. For example, with the last visible item at 40 and a value of 3, it jumps to 3 and
    // then smooth-scrolls the short distance to 0. With the last visible item at 2, there is no
    // jump.
    if (lastVisibleItemPosition < 0 || calledPositionHack < lastVisibleItemPosition)
        this.scrollToPosition(calledPositionHack)

    this.smoothScrollToPosition(0)
}

fun View.setEnabledAnimated(enabled: Boolean, duration: Long = 300) {
    // Enabled state changes at once, before the fade starts.
    this.isEnabled = enabled

    ViewCompat.animate(this)
        .alpha(if (enabled) 1f else 0f)
        .setDuration(duration)
        .setInterpolator(DecelerateInterpolator())
        .setListener(object : ViewPropertyAnimatorListener {
            // Made visible at the start so a GONE view can fade in.
            override fun onAnimationStart(view: View) {
                view.setVisibility(View.VISIBLE)
            }

            override fun onAnimationEnd(view: View) {
                view.setVisibility(if (enabled) View.VISIBLE else View.GONE)

            }

            // A cancelled fade leaves the view GONE, whatever enabled is.
            override fun onAnimationCancel(view: View) {
                view.setVisibility(View.GONE)
            }
        })
        .withLayer()
        .start()
}


/**
 * Same as the overload above, but action runs only when the fade ends, not when it is cancelled.
 */
fun View.setEnabledAnimated(enabled: Boolean,
                            duration: Long,
                            action: () -> Unit) {
    this.isEnabled = enabled

    ViewCompat.animate(this)
        .alpha(if (enabled) 1f else 0f)
        .setDuration(duration)
        .setInterpolator(DecelerateInterpolator())
        .setListener(object : ViewPropertyAnimatorListener {
            override fun onAnimationStart(view: View) {
                view.setVisibility(View.VISIBLE)
            }

            override fun onAnimationEnd(view: View) {
                view.setVisibility(if (enabled) View.VISIBLE else View.GONE)
                action()
            }

            override fun onAnimationCancel(view: View) {
                view.setVisibility(View.GONE)
            }
        })
        .withLayer()
        .start()
}

fun CompoundButton.setCheckedSilently(checked: Boolean,
                                          listener: CompoundButton.OnCheckedChangeListener?) {
    // Detaching the listener first keeps the change from firing it. The given listener then
    // replaces any earlier one, and null leaves none.
    this.setOnCheckedChangeListener(null)
    this.isChecked = checked
    this.setOnCheckedChangeListener(listener)
}

fun EditText.setOnEnterKeyListener(action: () -> Unit) {
    // action fires once per Enter key-down. Returning false leaves the event unconsumed, so the
    // EditText still handles Enter itself.
    this.setOnKeyListener { _, keyCode, event ->
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
            action()
        false
    }
}

fun TextView.enableLinkMovement() {
    // LinkMovementMethod makes ClickableSpans respond to taps. It is installed only if not already
    // present.
    if (this.movementMethod == null || this.movementMethod !is LinkMovementMethod)
        this.movementMethod = LinkMovementMethod.getInstance()
}

/**
 * With progressive rendering on, progressive JPEGs show partial detail while loading. A null
 * lowResImageUrl gives a null low-res request, so only the main image is fetched. Passing the old
 * controller lets Fresco reuse it.
 */
fun SimpleDraweeView.loadImage(imageUrl: String, lowResImageUrl: String? = null) {
    val uri = Uri.parse(imageUrl)
    val request = ImageRequestBuilder.newBuilderWithSource(uri)
        .setProgressiveRenderingEnabled(true)
        .build()

    this.controller = Fresco.newDraweeControllerBuilder()
        .setLowResImageRequest(ImageRequest.fromUri(lowResImageUrl))
        .setImageRequest(request)
        .setOldController(controller)
        .build() as DraweeController
}

/**
 * Same loading path as the SimpleDraweeView version, applied to ZoomableDraweeView.
 */
fun ZoomableDraweeView.loadImage(imageUrl: String, lowResImageUrl: String? = null) {
    val uri = Uri.parse(imageUrl)
    val request = ImageRequestBuilder.newBuilderWithSource(uri)
            .setProgressiveRenderingEnabled(true)
            .build()

    this.controller = Fresco.newDraweeControllerBuilder()
            .setLowResImageRequest(ImageRequest.fromUri(lowResImageUrl))
            .setImageRequest(request)
            .setOldController(controller)
            .build() as DraweeController
}
