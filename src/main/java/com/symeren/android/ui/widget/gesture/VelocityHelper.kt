package com.symeren.android.ui.widget.gesture

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker

/**
 * Gesture listener that claims a vertical drag: it keeps the raw y where the gesture started and,
 * once the drag turns vertical, starts tracking its velocity. Horizontal drags and taps are left
 * to the views below.
 */
class VelocityHelper : GestureDetector.SimpleOnGestureListener() {

    private var velocityTracker: VelocityTracker? = null
    private var tracking = false
    private var startRawY = 0f

    fun getVelocityTracker(): VelocityTracker? = velocityTracker

    fun getStartRawY(): Float = startRawY

    fun setTracking(tracking: Boolean) {
        this.tracking = tracking
    }

    fun reset() {
        tracking = false
        velocityTracker?.recycle()
        velocityTracker = null
    }

    override fun onDown(e: MotionEvent): Boolean {
        startRawY = e.rawY
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (tracking) return true
        if (Math.abs(distanceY) <= Math.abs(distanceX)) return false
        tracking = true
        velocityTracker = VelocityTracker.obtain().apply {
            e1?.let { addMovement(it) }
            addMovement(e2)
        }
        return true
    }
}
