/*
 * Lays out a RecyclerView as a horizontal row with vertical scrolling turned off, sizing each card
 * to widthRatio of the view's inner width. Spacing comes from an item decoration that is added
 * when the manager attaches to a RecyclerView and removed on detach, so attaching again doesn't
 * stack a second copy. For each child, the decoration either keeps a lone item's width and pads it
 * evenly, or resizes the card and picks edge or inner insets by its position.
 */
package com.symeren.android.ui.main.discover.adapter.events_section

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class HorizontalAspectLayoutManager(
        private val context: Context,
        private val spacing: Int,
        private val widthRatio: Float = .8f,
        val aspectEnabled: Boolean = true,
        reverseLayout: Boolean = false
) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, reverseLayout) {

    /**
     * RecyclerView width minus its left and right padding.
     */
    private val availableWidth
        get() = width - this.paddingLeft - this.paddingRight

    override fun onDetachedFromWindow(recyclerView: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(recyclerView, recycler)
        recyclerView.removeItemDecoration(spacingDecoration)
    }

    override fun onAttachedToWindow(recyclerView: RecyclerView) {
        super.onAttachedToWindow(recyclerView)
        recyclerView.addItemDecoration(spacingDecoration)
    }

    private val spacingDecoration = SpacingDecoration()

    override fun canScrollVertically(): Boolean = false


    inner class SpacingDecoration : RecyclerView.ItemDecoration(){
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val pos = parent.getChildAdapterPosition(view)
            if (pos == RecyclerView.NO_POSITION){
                return
            }
            if (itemCount == 0) {
                return
            }
            // A single item keeps its own width and gets the full spacing on both sides
            val isSingleItem = itemCount == 1
            val adapter = parent.adapter
            // With aspectEnabled false, a single item falls through to applyItemInset and, at
            // position 0, gets the first-item pair spacing and spacing/4.
            if (aspectEnabled and isSingleItem){
                applyFirstInset(adapter, pos, outRect)
                return
            }
            applyItemInset(adapter, pos, outRect, view)
        }
    }



    /**
     * Only position 0 gets insets; any other position keeps the zero offsets left by the
     * superclass call.
     */
    private fun applyFirstInset(adapter: RecyclerView.Adapter<*>?, pos: Int, outRect: Rect) {
        if (adapter == null){
            return
        }
        when (pos) {
            RecyclerView.NO_POSITION -> {

            }
            0 -> {
                outRect.set(spacing, 0, spacing, 0)
            }
        }
    }

    private fun applyItemInset(
            adapter: RecyclerView.Adapter<*>?,
            pos: Int,
            outRect: Rect,
            view: View
    ) {
        val params = view.layoutParams
        val space = availableWidth

        // The width is set before the null checks, so it applies even without an adapter; for
        // example, 1000 px available at 0.8 gives 800 px cards.
        params.width = (space * widthRatio).toInt()
        if (adapter == null) {
            return
        }
        if (pos == RecyclerView.NO_POSITION){
            return
        }
        val itemCount = adapter.itemCount
        var start = 0
        var end = 0
        // With spacing 40, the first item gets 40 start and 10 end, middle items 10 and 10, and
        // the last 10 and 40, so neighbours sit 20 apart. Position 0 is matched first, so a
        // one-item list takes the first-item pair.
        when (pos) {
            0 -> {
                start = spacing
                end = spacing / 4
            }
            itemCount - 1 -> {
                start = spacing / 4
                end = spacing
            }
            else -> {
                start = spacing / 4
                end = spacing / 4
            }
        }
        outRect.set(start, 0, end, 0)
    }

}
