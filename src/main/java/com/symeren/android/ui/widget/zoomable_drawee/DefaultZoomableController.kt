package com.symeren.android.ui.widget.zoomable_drawee

import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent

/**
 * Pinch to zoom and drag to pan. The image never gets smaller than the view fits it, and a zoomed
 * image always covers the view along each side where it is larger than the view.
 */
class DefaultZoomableController : BaseZoomableController() {

    companion object {
        @JvmStatic
        fun newInstance(): DefaultZoomableController = DefaultZoomableController()
    }

    private val detector = ZoomGestureDetector()
    private val transform = Matrix()
    private val values = FloatArray(9)
    private val mappedBounds = RectF()

    override fun getTransform(): Matrix = transform

    override fun getScaleFactor(): Float {
        transform.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    override fun zoomTo(scale: Float, focusX: Float, focusY: Float) {
        val factor = Math.min(Math.max(scale, minScale), maxScale) / getScaleFactor()
        transform.postScale(factor, factor, focusX, focusY)
        limitTranslation()
    }

    override fun reset() {
        transform.reset()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled()) {
            return false
        }
        detector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                transform.postTranslate(detector.getTranslationX(), detector.getTranslationY())
                zoomTo(getScaleFactor() * detector.getScale(), detector.getFocusX(), detector.getFocusY())
                listener?.onScaleChanged(detector, getScaleFactor())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL ->
                listener?.onScaleEnd(detector, getScaleFactor())
        }
        return true
    }

    private fun limitTranslation() {
        val bounds = if (imageBounds.isEmpty) viewBounds else imageBounds
        mappedBounds.set(bounds)
        transform.mapRect(mappedBounds)
        transform.postTranslate(
                offset(mappedBounds.left, mappedBounds.right, viewBounds.left, viewBounds.right),
                offset(mappedBounds.top, mappedBounds.bottom, viewBounds.top, viewBounds.bottom))
    }

    /**
     * The shift that centres an image side smaller than the view, or else closes a gap at either
     * edge.
     */
    private fun offset(imageStart: Float, imageEnd: Float, viewStart: Float, viewEnd: Float): Float = when {
        imageEnd - imageStart < viewEnd - viewStart -> (viewStart + viewEnd - imageStart - imageEnd) / 2
        imageStart > viewStart -> viewStart - imageStart
        imageEnd < viewEnd -> viewEnd - imageEnd
        else -> 0f
    }
}
