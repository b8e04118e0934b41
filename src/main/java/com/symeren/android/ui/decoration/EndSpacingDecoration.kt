package com.symeren.android.ui.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Horizontal list: [itemSpacing] after every item but the last, [endSpacing] after the last.
 */
class EndSpacingDecoration(private val endSpacing: Int, private val itemSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        outRect.right = if (position == state.itemCount - 1) endSpacing else itemSpacing
    }
}
