/*
 * Slides a panel up from, and back down to, a given screen height by animating its Y position.
 * setExpanded(false) plays the show animator and setExpanded(true) the hide one. The host supplies
 * the screen height through setScreenHeight and each layout pass supplies the panel height; both
 * setters rebuild the animators' end points. The listeners toggle visibility and the enabled state
 * of the second child, and a finished hide while expanded reports onExpandedChanged(false).
 */
package com.symeren.android.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.symeren.android.R

class MapFrameLayout : FrameLayout {

    private lateinit var showAnimator: ObjectAnimator
    private lateinit var hideAnimator: ObjectAnimator

    private val animationDuration = 300L
    private var expanded = false

    private var screenHeight = 0f
    private var layoutHeight = 0f
    private var marginBottom = 0f
    private var maxHeight = 0f

    private var callback: ExpandListener? = null

    private val showListener = ShowListener()
    private val hideListener = HideListener()

    constructor(context: Context) : super(context) {
        initAnimators()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAnimators()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAnimators()
    }

    private fun initAnimators() {
        marginBottom = context.resources.getDimension(R.dimen.place_layout_margin_bottom)
        // The bottom margin is included in the height cap; setMaxHeight later replaces the whole
        // value without adding it.
        maxHeight = context.resources.getDimension(R.dimen.map_rv_max_height) + marginBottom

        // screenHeight and layoutHeight are still zero here, so these end points hold only until
        // setLayoutHeight or setScreenHeight runs; those setters start the show at 1.5 times the
        // layout height instead.
        showAnimator = ObjectAnimator.ofFloat(this, View.Y, screenHeight + layoutHeight + marginBottom, screenHeight - layoutHeight - marginBottom).apply {
            duration = animationDuration
            interpolator = DecelerateInterpolator()
            addListener(showListener)
        }

        hideAnimator = ObjectAnimator.ofFloat(this, View.Y, screenHeight - layoutHeight - marginBottom, screenHeight).apply {
            duration = animationDuration
            interpolator = DecelerateInterpolator()
            addListener(hideListener)
        }
    }

    fun hide() {
        hideAnimator.start()
    }

    /**
     * Expanding hides this panel and collapsing shows it.
     */
    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        if (expanded) {
            hide()
        } else {
            showAnimator.start()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        setLayoutHeight(height.toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val spec: Int
        val size: Int

        // Both branches use maxHeight as the size, so the size given by the parent is dropped;
        // only the mode differs, letting content measure smaller under AT_MOST while an exact
        // parent spec forces maxHeight.
        if (heightMode == View.MeasureSpec.AT_MOST || heightMode == View.MeasureSpec.UNSPECIFIED) {
            spec = View.MeasureSpec.AT_MOST
            size = maxHeight.toInt()
        } else {
            spec = View.MeasureSpec.EXACTLY
            size = maxHeight.toInt()
        }

        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(size, spec))
    }

    fun setCallback(callback: ExpandListener) {
        this.callback = callback
    }

    /**
     * Example: screenHeight 1920, layoutHeight 400 and marginBottom 16 make show run from 1920 +
     * 600 + 16 = 2536 to 1920 - 400 - 16 = 1504, and hide from 1504 back to 1920.
     */
    fun setLayoutHeight(height: Float) {
        layoutHeight = height

        showAnimator.setFloatValues(screenHeight + 1.5f * layoutHeight + marginBottom, screenHeight - layoutHeight - marginBottom)
        hideAnimator.setFloatValues(screenHeight - layoutHeight - marginBottom, screenHeight)
    }

    fun setMaxHeight(maxHeight: Float) {
        this.maxHeight = maxHeight
    }

    /**
     * Needs to run before the first show so the end points match the screen; it rebuilds the
     * animators the same way as setLayoutHeight.
     */
    fun setScreenHeight(height: Float) {
        screenHeight = height

        showAnimator.setFloatValues(screenHeight + 1.5f * layoutHeight + marginBottom, screenHeight - layoutHeight - marginBottom)
        hideAnimator.setFloatValues(screenHeight - layoutHeight - marginBottom, screenHeight)
    }

    interface ExpandListener {
        fun onExpandedChanged(expanded: Boolean)
    }

    /**
     * Every listener method that calls getChildAt(1) needs at least two children, otherwise the
     * call fails on null. The second child is disabled while the panel slides in and enabled when
     * the slide ends; a cancel hides the panel.
     */
    inner class ShowListener : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator) {
            this@MapFrameLayout.visibility = View.GONE
        }

        override fun onAnimationEnd(animation: Animator) {
            getChildAt(1).isEnabled = true
        }

        override fun onAnimationStart(animation: Animator) {
            this@MapFrameLayout.visibility = View.VISIBLE
            getChildAt(1).isEnabled = false
        }
    }

    inner class HideListener : AnimatorListenerAdapter() {

        override fun onAnimationCancel(animation: Animator) {
            this@MapFrameLayout.visibility = View.GONE
        }

        /**
         * The callback fires only while expanded is true, that is after setExpanded(true) or a
         * direct hide() while the flag is still true. The second child is left disabled after a
         * hide.
         */
        override fun onAnimationEnd(animation: Animator) {
            this@MapFrameLayout.visibility = View.GONE
            if (expanded) callback?.onExpandedChanged(false)
        }

        override fun onAnimationStart(animation: Animator) {
            getChildAt(1).isEnabled = false
        }
    }
}
