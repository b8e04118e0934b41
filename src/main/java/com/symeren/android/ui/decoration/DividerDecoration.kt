package com.symeren.android.ui.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws [divider] between neighbouring items, from [start] px after the list's left padding to its
 * right edge. With [reversed] (a reverse layout) the divider goes above an item instead of below.
 */
open class DividerDecoration(
        private val start: Int,
        private val divider: Drawable,
        private val reversed: Boolean = false
) : RecyclerView.ItemDecoration() {

    private val dividerHeight: Int
        get() = Math.max(divider.intrinsicHeight, 1)

    /**
     * Whether a divider follows the item at [position], which is never the last one.
     */
    protected open fun hasDivider(parent: RecyclerView, position: Int): Boolean =
            position != RecyclerView.NO_POSITION && position < (parent.adapter?.itemCount ?: 0) - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasDivider(parent, parent.getChildAdapterPosition(view))) {
            return
        }
        if (reversed) outRect.top = dividerHeight else outRect.bottom = dividerHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + start
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue
            }
            val top = if (reversed) child.top - dividerHeight else child.bottom
            val offset = child.translationY.toInt()
            divider.setBounds(left, top + offset, right, top + offset + dividerHeight)
            divider.alpha = (child.alpha * 255).toInt()
            divider.draw(c)
        }
    }
}
