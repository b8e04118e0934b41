package com.symeren.android.ui.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Vertical list: [spacing] above the first item and below the last one.
 */
class ListEdgeSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) outRect.top = spacing
        if (position == state.itemCount - 1) outRect.bottom = spacing
    }
}
