/*
 * Draws one dashed line through the middle of the view, horizontally or vertically. All styling
 * comes from the DashedView XML attributes, which are read once during construction into a stroke
 * Paint with a dash effect. onDraw then only picks the orientation and draws across the full width
 * or height. Both constructors require attributes, so the view is built from layouts.
 */
package com.symeren.android.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.symeren.android.R

class DashedView : View {

    enum class Orientation {
        HORIZONTAL, VERTICAL
    }

    private lateinit var paint: Paint

    private var color: Int = -0x1000000
    private var dashLength: Int = 0
    private var gapLength: Int = 0
    private var strokeWidth: Int = 0
    /**
     * Kept as an enum ordinal so an integer attribute can be stored directly; onDraw indexes
     * Orientation.values() with it.
     */
    private var orientation: Int = Orientation.HORIZONTAL.ordinal

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(set: AttributeSet) {
        val array =
                context.obtainStyledAttributes(set, R.styleable.DashedView)
        // Indexes into the DashedView styleable attributes
        orientation = array.getInt(4, Orientation.HORIZONTAL.ordinal)
        // Each length falls back to 1 pixel when its attribute is absent.
        gapLength = array.getDimensionPixelSize(1, 1)
        dashLength = array.getDimensionPixelSize(2, 1)
        strokeWidth = array.getDimensionPixelSize(3, 1)
        color = array.getColor(0, -0x1000000)
        array.recycle()

        paint = Paint()
        paint.isAntiAlias = true
        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat()
        // The intervals alternate drawn and skipped lengths, so dash 6 and gap 3 draws 6 px, skips
        // 3 px, and repeats; phase 0 starts with a dash.
        paint.pathEffect = DashPathEffect(
                floatArrayOf(dashLength.toFloat(), gapLength.toFloat()), 0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (Orientation.values()[orientation]) {
            Orientation.HORIZONTAL -> {
                // Integer halving: a height of 5 puts the line at y 2.
                val centerY = height / 2
                canvas.drawLine(0f, centerY.toFloat(), width.toFloat(), centerY.toFloat(), paint)
            }
            Orientation.VERTICAL -> {
                val centerX = width / 2
                canvas.drawLine(centerX.toFloat(), 0f, centerX.toFloat(), height.toFloat(), paint)
            }
        }
    }
}
