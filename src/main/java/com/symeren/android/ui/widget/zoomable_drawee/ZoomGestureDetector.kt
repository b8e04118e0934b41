package com.symeren.android.ui.widget.zoomable_drawee

import android.view.MotionEvent

/**
 * Follows the pointers of one touch gesture. For each event it keeps how many pointers took part
 * and how many stay down after it, and, for a move, how far the centre of the pointers went and
 * how much their spread grew (the pinch scale).
 */
class ZoomGestureDetector {

    private var pointerCount = 0
    private var newPointerCount = 0
    private var currentY = 0f
    private var zooming = false

    private var focusX = 0f
    private var focusY = 0f
    private var span = 0f

    private var translationX = 0f
    private var translationY = 0f
    private var scale = 1f

    fun onTouchEvent(event: MotionEvent) {
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            zooming = false
        }
        pointerCount = event.pointerCount
        // The pointer going up is left out of the centre and the spread.
        val leaving = if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        newPointerCount = when {
            action == MotionEvent.ACTION_CANCEL -> 0
            leaving >= 0 -> pointerCount - 1
            else -> pointerCount
        }
        currentY = event.rawY
        if (newPointerCount > 1) {
            zooming = true
        }

        val count = Math.max(pointerCount - if (leaving >= 0) 1 else 0, 1)
        var sumX = 0f
        var sumY = 0f
        for (i in 0 until pointerCount) {
            if (i != leaving) {
                sumX += event.getX(i)
                sumY += event.getY(i)
            }
        }
        val newFocusX = sumX / count
        val newFocusY = sumY / count
        var spread = 0f
        for (i in 0 until pointerCount) {
            if (i != leaving) {
                spread += Math.hypot((event.getX(i) - newFocusX).toDouble(), (event.getY(i) - newFocusY).toDouble()).toFloat()
            }
        }
        val newSpan = spread / count

        // Only a move changes the picture; a pointer going down or up just starts from the new
        // centre, so the picture does not jump.
        if (action == MotionEvent.ACTION_MOVE) {
            translationX = newFocusX - focusX
            translationY = newFocusY - focusY
            scale = if (newPointerCount > 1 && span > 0f) newSpan / span else 1f
        } else {
            translationX = 0f
            translationY = 0f
            scale = 1f
        }
        focusX = newFocusX
        focusY = newFocusY
        span = newSpan
    }

    /**
     * Pointers in the last event, the one going up included.
     */
    fun getPointerCount(): Int = pointerCount

    /**
     * Pointers still down after the last event.
     */
    fun getNewPointerCount(): Int = newPointerCount

    /**
     * Screen Y of the first pointer.
     */
    fun getCurrentY(): Float = currentY

    /**
     * Whether two or more pointers have been down since the gesture began.
     */
    fun isZooming(): Boolean = zooming

    fun getFocusX(): Float = focusX

    fun getFocusY(): Float = focusY

    fun getTranslationX(): Float = translationX

    fun getTranslationY(): Float = translationY

    fun getScale(): Float = scale
}
