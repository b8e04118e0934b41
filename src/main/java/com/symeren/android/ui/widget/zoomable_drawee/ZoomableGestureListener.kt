package com.symeren.android.ui.widget.zoomable_drawee

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Taps on a [ZoomableDraweeView]: a double tap zooms in at the tapped point, or back out when the
 * image is zoomed.
 */
open class ZoomableGestureListener(private val view: ZoomableDraweeView) : GestureDetector.SimpleOnGestureListener() {

    private val doubleTapScale = 2f

    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean = true

    override fun onDoubleTap(e: MotionEvent): Boolean {
        val controller = view.getZoomableController()
        controller.zoomTo(if (controller.getScaleFactor() > 1f) 1f else doubleTapScale, e.x, e.y)
        view.invalidate()
        return true
    }
}
