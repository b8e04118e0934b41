package com.symeren.android.ui.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Vertical list: [spacing] on the left and right of every item, above the first and below the
 * last, so the items sit inside an even margin.
 */
class OuterSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = spacing
        outRect.right = spacing
        if (position == 0) outRect.top = spacing
        if (position == state.itemCount - 1) outRect.bottom = spacing
    }
}
