/*
 * A Button whose font comes from its XML typeface attributes through TypefaceProvider; built with
 * only a context, it keeps its default font.
 */
package com.symeren.android.ui.widget.typeface

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

open class TypefaceButton : Button, TypefaceProvider {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        typeface = createTypeface(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        typeface = createTypeface(context, attrs)
    }
}
