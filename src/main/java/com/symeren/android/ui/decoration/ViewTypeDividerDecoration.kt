package com.symeren.android.ui.decoration

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView

/**
 * A [DividerDecoration] only between neighbouring items of the same view type, so a header row
 * gets no divider around it.
 */
class ViewTypeDividerDecoration(start: Int, divider: Drawable) : DividerDecoration(start, divider) {

    override fun hasDivider(parent: RecyclerView, position: Int): Boolean {
        val adapter = parent.adapter ?: return false
        return super.hasDivider(parent, position) &&
                adapter.getItemViewType(position) == adapter.getItemViewType(position + 1)
    }
}
