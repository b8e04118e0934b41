package com.symeren.android.ui.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Vertical list: [spacing] above every item but the first, [firstSpacing] above the first (unless
 * [includeTop] is false) and [bottomSpacing] below the last.
 */
class GroupSpacingDecoration(
        private val spacing: Int = 0,
        private val firstSpacing: Int = spacing,
        private val includeEdge: Boolean = true,
        private val includeTop: Boolean = includeEdge,
        private val bottomSpacing: Int = if (includeEdge) spacing else 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        outRect.top = when {
            position > 0 -> spacing
            includeTop -> firstSpacing
            else -> 0
        }
        outRect.bottom = if (position == state.itemCount - 1) bottomSpacing else 0
    }
}
