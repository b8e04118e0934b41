/*
 * An image view that spins endlessly while visible. Each constructor builds the rotation animator
 * and starts it at once. The spin stops when the view leaves the window or its aggregated
 * visibility turns false, and restarts when that visibility turns true again.
 */
package com.symeren.android.ui.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

class CustomProgress : AppCompatImageView {

    private lateinit var rotationAnimator: ValueAnimator
    /**
     * Last state seen by onVisibilityAggregated; it starts false, so the first report of true
     * calls startSpin even though construction already started it.
     */
    private var aggregatedVisible = false


    constructor(context: Context?) : super(context) {
        setupAnimation()
    }

    constructor(context: Context?, set: AttributeSet?) : super(context, set) {
        setupAnimation()
    }

    constructor(context: Context?, set: AttributeSet?, i: Int) : super(context, set, i) {
        setupAnimation()
    }

    /** Endless counter-clockwise spin, started right away. */
    private fun setupAnimation() {
        // Each cycle rotates from 360 down to 0 degrees over 500 ms, slowing toward its end before
        // repeating.
        rotationAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 360f, 0f).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 500
            interpolator = DecelerateInterpolator()
        }
        startSpin()
    }
    private fun startSpin() {
        rotationAnimator.start()
    }
    private fun stopSpin() {
        clearAnimation()
        rotationAnimator.cancel()
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopSpin()
    }
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // Repeated reports of an unchanged state are ignored, so a running spin is not restarted.
        if (isVisible == aggregatedVisible) {
            return
        }

        aggregatedVisible = isVisible
        if (isVisible) {
            startSpin()
        } else {
            stopSpin()
        }
    }
}
