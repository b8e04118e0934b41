/*
 * Draws a centred row of dots sized from a dimension resource. setViewPager hooks the view into a
 * ViewPager's listener list and takes the page count from its adapter. onMeasure and onDraw both
 * lay out from that count, and onPageSelected moves the highlight. Until setViewPager is called
 * the view measures as padding only and draws nothing.
 */
package com.symeren.android.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import com.symeren.android.R

/**
 * A row of dots, one for each page of a [ViewPager]; the dot of the shown page is filled with the
 * accent colour.
 */
class CirclePageIndicator : View, ViewPager.OnPageChangeListener {

    /**
     * Null until setViewPager is called; pageCount reads the adapter through it.
     */
    private var viewPager: ViewPager? = null
    /**
     * Index of the filled dot, read from the pager and then updated on each selection.
     */
    private var currentPage = 0

    private val radius = context.resources.getDimension(R.dimen.indicator_radius)
    // Dot centres stand three radii apart.
    private val spacing = radius * 3

    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.color_grey)
    }
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.color_purple)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Adds a listener to the pager, so the pager's other listeners stay.
     */
    fun setViewPager(viewPager: ViewPager) {
        // Unhooks any earlier pager so its page changes no longer move this highlight.
        this.viewPager?.removeOnPageChangeListener(this)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(this)
        currentPage = viewPager.currentItem
        // The page count may differ, so the width is measured again before the redraw.
        requestLayout()
        invalidate()
    }

    /**
     * Zero when no pager or adapter is set, so no dots are drawn.
     */
    private fun pageCount(): Int = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount()
        // For example, 3 pages with radius 4 need 2 * 12 + 8 = 32 px plus padding, and 0 pages
        // need only the padding.
        val width = paddingLeft + paddingRight + if (count > 0) (count - 1) * spacing + 2 * radius else 0f
        val height = paddingTop + paddingBottom + 2 * radius
        // resolveSize lets an exact or at-most spec from the parent override the wanted size.
        setMeasuredDimension(View.resolveSize(Math.ceil(width.toDouble()).toInt(), widthMeasureSpec),
                View.resolveSize(Math.ceil(height.toDouble()).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount()
        // Centres the row: with width 100, no padding, 3 dots and spacing 12, startX is (100 - 24)
        // / 2 = 38, so the dots sit at 38, 50 and 62.
        val startX = paddingLeft + (width - paddingLeft - paddingRight - (count - 1) * spacing) / 2
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            canvas.drawCircle(startX + i * spacing, centerY, radius, if (i == currentPage) selectedPaint else pagePaint)
        }
    }

    /**
     * Only a selection redraws; scroll callbacks are ignored, so the highlight jumps rather than
     * slides.
     */
    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
