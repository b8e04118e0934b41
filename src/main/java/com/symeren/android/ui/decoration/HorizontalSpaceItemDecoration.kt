/*
 * Sets the horizontal gaps of a RecyclerView row: each item's left offset is edgeSpacing at
 * position 0 and itemSpacing elsewhere, and only the last item gets a right offset.
 */
package com.symeren.android.ui.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Horizontal list: [edgeSpacing] before the first item and after the last, [itemSpacing] between
 * items.
 */
class HorizontalSpaceItemDecoration(private val edgeSpacing: Int, private val itemSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        outRect.left = if (position == 0) edgeSpacing else itemSpacing
        // A list with a single item gets edgeSpacing on both sides.
        if (position == state.itemCount - 1) outRect.right = edgeSpacing
    }
}
