/*
 * An EditText that applies a typeface built from its XML attributes and passes each selection
 * change on to one optional listener.
 */
package com.symeren.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import com.symeren.android.ui.widget.typeface.TypefaceProvider

class CursorEditText : EditText, TypefaceProvider {

    /**
     * Without attributes no typeface is applied, so the default stays.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setTypeface(createTypeface(context, attrs))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        setTypeface(createTypeface(context, attrs))
    }

    //region Cursor Callback
    private var cursorCallback: CursorCallback? = null

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    fun setCursorCallback(cursorCallback: CursorCallback) {
        this.cursorCallback = cursorCallback
    }

    /**
     * The listener gets the new offsets after the base class has handled the change; equal start
     * and end mean a plain cursor with no selection.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        cursorCallback?.onCursorChanged(selStart, selEnd)
    }
    //endregion

    interface CursorCallback {
        fun onCursorChanged(selStart: Int, selEnd: Int)
    }
}
