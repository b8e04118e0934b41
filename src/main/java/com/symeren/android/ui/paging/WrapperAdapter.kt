/*
 * Passes each adapter call straight to the wrapped adapter and mirrors its change notifications
 * onto itself, so subclasses such as LoadMoreAdapter can add rows after the wrapped ones while
 * keeping their positions. On construction the wrapped adapter is switched to stable ids. An
 * observer is also registered that re-sends each change event with unchanged positions. Subclasses
 * use getWrappedItemCount to find where their own rows start.
 */
package com.symeren.android.ui.paging

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * Delegates to the wrapped adapter and forwards its change notifications.
 */
open class WrapperAdapter(private val wrapped: RecyclerView.Adapter<RecyclerView.ViewHolder>) :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    init {
        // setHasStableIds throws once the adapter has observers, so it must run before the
        // observer is registered, and the wrapped adapter must not already have observers.
        wrapped.setHasStableIds(true)
        wrapped.registerAdapterDataObserver(createDataObserver())
    }

    override fun getItemCount(): Int = wrapped.itemCount
    override fun getItemViewType(position: Int): Int = wrapped.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        wrapped.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        wrapped.onBindViewHolder(holder, position)
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        wrapped.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemId(position: Int): Long = wrapped.getItemId(position)
    fun createDataObserver(): RecyclerView.AdapterDataObserver = WrapperDataObserver(this)
    inner class WrapperDataObserver(private val adapter: WrapperAdapter) :RecyclerView.AdapterDataObserver() {
        override fun onChanged() = adapter.notifyDataSetChanged()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = adapter.notifyItemRangeChanged(positionStart, itemCount)
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = adapter.notifyItemRangeChanged(positionStart, itemCount, payload)
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            // a range move is reported as single item moves
            for (i in 0 until itemCount) {
                adapter.notifyItemMoved(fromPosition + i, toPosition + i)
            }
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = adapter.notifyItemRangeInserted(positionStart, itemCount)
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = adapter.notifyItemRangeRemoved(positionStart, itemCount)
    }
    /**
     * This method is not open, so unlike getItemCount it is never overridden and gives only the
     * wrapped count.
     */
    fun getWrappedItemCount() : Int = wrapped.itemCount
}
