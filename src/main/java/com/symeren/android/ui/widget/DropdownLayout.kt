/*
 * Builds a dropdown list of labeled rows and slides it vertically with two property animators on
 * its Y position. setItems fills the rows, onMeasure caps the height at maxItemCount rows, and
 * each onLayout rewrites the animators' offsets from the measured height. show and hide only start
 * the animators; the inner listeners then flip the started and dropdownShown flags and enable or
 * disable the rows, so dropdownShown changes only when an animation ends. Item taps and the start
 * of show or hide are reported through DropdownListener.
 */
package com.symeren.android.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.model.label.Labeled
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class DropdownLayout : LinearLayout {

    /**
     * Height of maxItemCount rows; used as the measure cap and as the animators' far offset until
     * the first layout replaces it.
     */
    private var totalHeight = 0f
    private var singleItemHeight = 0f

    private lateinit var showAnimator: ObjectAnimator
    private lateinit var hideAnimator: ObjectAnimator

    private lateinit var layoutInflater: LayoutInflater

    private var maxItemCount = 20
    private var animationDuration = 400L

    private var dropdownListener: DropdownListener? = null

    /**
     * Set true only when the show animation ends and false only when the hide animation ends; show
     * and hide use it as their guard.
     */
    private var dropdownShown = false
    /**
     * True from an animation's start until it ends or is canceled; callers read it through
     * isStarted.
     */
    private var started = false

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

    /**
     * Covers every child, dividers included.
     */
    private fun setChildrenEnabled(enabled: Boolean) {
        (0 until childCount).forEach { children ->
            getChildAt(children).isEnabled = enabled
        }
    }

    /**
     * Adds one row with no text and no click handler first, then for each item a text row and,
     * except after the last item, a divider. Two items A and B give four children: blank, A,
     * divider, B; an empty list leaves only the blank row.
     */
    private fun addItemViews(items: List<Labeled>) {
        val dropdownItem = layoutInflater.inflate(R.layout.list_item_dropdown, this, false)
        addView(dropdownItem)

        for (item in items) {
            val itemView = layoutInflater.inflate(R.layout.list_item_dropdown, this, false) as TextView
            itemView.text = item.primaryText
            itemView.onClick {
                // Passes secondaryText as the value and primaryText as the label; with no listener
                // set, the tap is only logged.
                dropdownListener?.onItemSelected(item.secondaryText, item.primaryText) ?: Logger.log("Dropdown listener is null")
            }
            addView(itemView)

            // No divider after the last item
            if (items.indexOf(item) == items.size - 1) {
                return
            }

            val dropdownDivider = layoutInflater.inflate(R.layout.layout_divider, this, false)
            addView(dropdownDivider)
        }
    }

    private fun initAnimators() {
        layoutInflater = context.layoutInflater

        singleItemHeight = context.resources.getDimension(R.dimen.dropdown_item_menu_height)
        // Example: a 48px row dimension times 20 rows gives 960px.
        totalHeight = singleItemHeight * maxItemCount

        // Slides from fully above to Y = -singleItemHeight, so one row's height stays above the
        // top edge when shown; the overshoot carries it briefly past that point before settling.
        showAnimator = ObjectAnimator.ofFloat(this, View.Y, -totalHeight, -singleItemHeight).apply {
            duration = animationDuration
            interpolator = OvershootInterpolator()
            addListener(showListener)
        }

        hideAnimator = ObjectAnimator.ofFloat(this, View.Y, -singleItemHeight, -totalHeight).apply {
            duration = animationDuration
            interpolator = AnticipateInterpolator()
            addListener(hideListener)
        }
    }

    /**
     * Only the far offset follows the measured height; the shown position stays at
     * -singleItemHeight. A 300px layout shows from Y = -300 and hides back to -300.
     */
    private fun setLayoutHeight(height: Float) {
        showAnimator.setFloatValues(-height, -singleItemHeight)
        hideAnimator.setFloatValues(-singleItemHeight, -height)
    }

    /**
     * Clears every child first, so repeated calls replace the rows rather than append to them.
     */
    fun setItems(items: List<Labeled>) {
        removeAllViews()
        addItemViews(items)
    }

    fun isDropdownShown(): Boolean {
        return dropdownShown
    }

    fun isStarted(): Boolean {
        return started
    }

    /**
     * dropdownShown stays false while the show animation runs, so a second call during that time
     * reaches start() again. onShow fires right after starting, not when the slide finishes.
     */
    fun show() {
        if (dropdownShown) {
            return
        }

        showAnimator.start()
        dropdownListener?.onShow()
    }

    fun hide() {
        if (!dropdownShown) {
            return
        }

        hideAnimator.start()
        dropdownListener?.onHide()
    }

    /**
     * Runs after every layout so the animators track the current height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        setLayoutHeight(height.toFloat())
    }

    /**
     * The parent's own height limit is discarded; AT_MOST still lets a short list measure smaller
     * than the cap.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is capped at the space of maxItemCount items
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(totalHeight.toInt(), View.MeasureSpec.AT_MOST))
    }

    fun setDropdownListener(listener: DropdownListener) {
        this.dropdownListener = listener
    }

    fun setDropdownShown(dropdownShown: Boolean) {
        this.dropdownShown = dropdownShown
    }

    fun setStarted(started: Boolean) {
        this.started = started
    }

    interface DropdownListener {
        fun onShow()
        fun onItemSelected(value: String?, label: String)
        fun onHide()
    }

    /**
     * Rows stay disabled while sliding in and are enabled only when the slide completes; a cancel
     * leaves them disabled and dropdownShown unchanged.
     */
    inner class ShowListener : AnimatorListenerAdapter() {

        override fun onAnimationCancel(animation: Animator?) {
            setChildrenEnabled(false)
            setStarted(false)
        }

        override fun onAnimationEnd(animation: Animator?) {
            setChildrenEnabled(true)
            setDropdownShown(true)
            setStarted(false)
        }

        override fun onAnimationStart(animation: Animator?) {
            setChildrenEnabled(false)
            visibility = android.view.View.VISIBLE
            setStarted(true)
        }
    }

    /**
     * Rows are disabled at start, and nothing here re-enables them or changes visibility; only a
     * completed show enables them again.
     */
    inner class HideListener : AnimatorListenerAdapter() {

        override fun onAnimationCancel(animation: Animator?) {
            setStarted(false)
        }

        override fun onAnimationEnd(animation: Animator?) {
            setDropdownShown(false)
            setStarted(false)
        }

        override fun onAnimationStart(animation: Animator?) {
            setChildrenEnabled(false)
            setStarted(true)
        }
    }
}
