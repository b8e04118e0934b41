/*
 * Draws a Fresco drawee through a controller's matrix. Each touch goes first to the tap detector,
 * then to the controller. When the controller uses the event, the view redraws and, if configured,
 * stops the parent intercepting while zoomed. The controller gets the image bounds at every
 * ACTION_DOWN and the view bounds on each size change, and it needs both to limit panning.
 * Replacing the tap listener rebuilds the GestureDetector with the same long-press setting.
 */
package com.symeren.android.ui.widget.zoomable_drawee

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import com.facebook.drawee.view.SimpleDraweeView

/**
 * A SimpleDraweeView whose image can be zoomed by pinching and double tapping, and panned while
 * zoomed. The [BaseZoomableController] reads the touches; this view draws the image with its
 * transform.
 */
class ZoomableDraweeView : SimpleDraweeView {

    /**
     * Replaced by setZoomableController, which also passes the current view size to the new
     * controller.
     */
    private var zoomableController: BaseZoomableController = DefaultZoomableController.newInstance()
    /**
     * Does nothing useful until setTapListener supplies a real listener.
     */
    private var gestureDetector = GestureDetector(context, GestureDetector.SimpleOnGestureListener())
    /**
     * Kept so that a detector rebuilt in setTapListener gets the same long-press setting.
     */
    private var longpressEnabled = true
    private var allowTouchInterceptionWhileZoomed = true
    private val bounds = RectF()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setZoomableController(zoomableController: BaseZoomableController) {
        this.zoomableController = zoomableController
        // Before layout, width and height are 0, so these bounds stay empty until onSizeChanged
        // sends the real size.
        zoomableController.setViewBounds(RectF(0f, 0f, width.toFloat(), height.toFloat()))
        invalidate()
    }

    fun getZoomableController(): BaseZoomableController = zoomableController

    /**
     * With false, a parent (a ViewPager) can't take over the gesture while the image is zoomed, so
     * the zoomed image pans instead of the page turning.
     */
    fun setAllowTouchInterceptionWhileZoomed(allow: Boolean) {
        allowTouchInterceptionWhileZoomed = allow
    }

    fun setIsLongpressEnabled(enabled: Boolean) {
        longpressEnabled = enabled
        gestureDetector.setIsLongpressEnabled(enabled)
    }

    fun setTapListener(tapListener: GestureDetector.SimpleOnGestureListener) {
        gestureDetector = GestureDetector(context, tapListener)
        gestureDetector.setIsLongpressEnabled(longpressEnabled)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        zoomableController.setViewBounds(RectF(0f, 0f, w.toFloat(), h.toFloat()))
    }

    override fun onDraw(canvas: Canvas) {
        val saveCount = canvas.save()
        // Concatenating the matrix makes super draw the image zoomed and panned; restoring
        // afterwards keeps the transform off later drawing.
        canvas.concat(zoomableController.getTransform())
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Reads where the unzoomed image sits at the start of each gesture, for the
            // controller's pan limits.
            hierarchy.getActualImageBounds(bounds)
            zoomableController.setImageBounds(bounds)
        }
        // Runs before the controller, so taps and double taps are seen even when the controller
        // uses the event.
        gestureDetector.onTouchEvent(event)
        if (zoomableController.onTouchEvent(event)) {
            // A scale above 1 means zoomed; at 1 the parent may still take swipes.
            if (!allowTouchInterceptionWhileZoomed && zoomableController.getScaleFactor() > 1f) {
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            invalidate()
            return true
        }
        // When the controller declines the event (the default controller does so while disabled),
        // SimpleDraweeView handles it.
        return super.onTouchEvent(event)
    }
}
