package com.symeren.android.ui.widget.zoomable_drawee

import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent

/**
 * Turns touch events into the transform a [ZoomableDraweeView] draws its image with.
 */
abstract class BaseZoomableController {

    /**
     * Told of every move of a gesture and of every pointer going up, with the scale the image has
     * then (1 when not zoomed).
     */
    interface ZoomListener {
        fun onScaleChanged(detector: ZoomGestureDetector, scaleFactor: Float)
        fun onScaleEnd(detector: ZoomGestureDetector, scaleFactor: Float)
    }

    private var enabled = false
    protected val minScale = 1f
    protected var maxScale = 2f
    protected var listener: ZoomListener? = null
    protected val viewBounds = RectF()
    protected val imageBounds = RectF()

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled

    fun setMaxScaleFactor(maxScaleFactor: Float) {
        maxScale = maxScaleFactor
    }

    fun setZoomListener(zoomListener: ZoomListener?) {
        listener = zoomListener
    }

    fun setViewBounds(bounds: RectF) {
        viewBounds.set(bounds)
    }

    /**
     * Where the image is drawn inside the view while not zoomed.
     */
    fun setImageBounds(bounds: RectF) {
        imageBounds.set(bounds)
    }

    abstract fun getTransform(): Matrix

    abstract fun getScaleFactor(): Float

    /**
     * Scales the image to [scale] (kept between the min and max factors) around the view point
     * ([focusX], [focusY]).
     */
    abstract fun zoomTo(scale: Float, focusX: Float, focusY: Float)

    abstract fun reset()

    /**
     * Returns whether the event was used.
     */
    abstract fun onTouchEvent(event: MotionEvent): Boolean
}
