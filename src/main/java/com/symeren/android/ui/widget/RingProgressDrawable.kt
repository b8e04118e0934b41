/*
 * A Fresco progress drawable that paints a thin ring centred in its bounds. It first draws a full
 * ring in the background colour, then an arc in the progress colour for the current level.
 * onLevelChange stores the level and requests a redraw.
 */
package com.symeren.android.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.facebook.drawee.drawable.ProgressBarDrawable

class RingProgressDrawable : ProgressBarDrawable() {
    private val fullLevel = 10000
    private var level = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun drawProgressArc(canvas: Canvas, level: Int, color: Int) {
        val bounds = bounds
        val width = Math.min(bounds.width(), bounds.height())
        // The ring's diameter is a fifth of the shorter side. For example, 200x100 bounds give a
        // diameter of 20 and a radius of 10.
        val sizeDiff = (width * 0.2f)
        val radius = sizeDiff / 2

        val rectF = RectF(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius)

        this@RingProgressDrawable.paint.let {
            it.color = color
            it.style = Paint.Style.STROKE
            it.strokeWidth = 6f
        }

        // Integer maths truncates the angle. Level 2500 sweeps 90 degrees, while level 20 sweeps
        // 0.
        val sweepAngle = 360 * level / fullLevel

        // A start angle of 270 degrees is the top, so the arc grows clockwise from twelve o'clock.
        canvas.drawArc(rectF, 270f, sweepAngle.toFloat(), false, paint)
    }

    override fun draw(canvas: Canvas) {
        if (hideWhenZero && level == 0)
            return

        drawProgressArc(canvas, fullLevel, backgroundColor)
        drawProgressArc(canvas, level, color)
    }

    override fun onLevelChange(level: Int): Boolean {
        this.level = level
        invalidateSelf()
        return true
    }
}
