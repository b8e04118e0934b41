/*
 * A TextView whose font comes from its XML typeface attributes through TypefaceProvider. Built
 * with only a context, it keeps its default font, and setTint recolours its compound drawables.
 */
package com.symeren.android.ui.widget.typeface

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.TextView

open class TypefaceTextView : TextView, TypefaceProvider {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        typeface = createTypeface(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = createTypeface(context, attrs)
    }

    /**
     * Tints the compound drawables (e.g. a placeholder's icon) with the given color.
     */
    fun setTint(color: Int) {
        // mutate gives the drawable its own state, so the filter does not reach other views that
        // share it.
        compoundDrawables.filterNotNull().forEach { it.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN) }
    }
}
