/*
 * Applies a fixed Typeface to the spanned text on both the draw and measure paints, and fakes any
 * style the old face had that the new face lacks.
 */
package com.symeren.android.ui.widget

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(private val newType: Typeface, family: String = "") : TypefaceSpan(family) {

    private fun applyTypeface(paint: Paint, tf: Typeface) {
        val oldTf = paint.typeface
        val oldStyle = if (oldTf == null) 0 else oldTf.style
        // These are the style bits the old face had but the new one lacks. For example, an old
        // BOLD_ITALIC (3) face replaced by a NORMAL (0) one gives 3, so both fake bold and the
        // -0.25 skew apply.
        val fake = oldStyle and tf.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }

    override fun updateDrawState(ds: TextPaint) {
        applyTypeface(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint, newType)
    }

}
