/*
 * Shows FeedEvent search results in a RecyclerView. View types, view creation and binding are
 * passed to a delegates manager that holds one SearchEventsAdapterDelegate. The adapter keeps its
 * own mutable item list and hands that whole list, plus a position, to the manager.
 */
package com.symeren.android.ui.main.explore.search.events.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.ui.main.explore.search.SearchSelectionListener

class SearchEventsAdapter(
    searchAdapterCallback: SearchSelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegatesManager = AdapterDelegatesManager<List<FeedEvent>>()
    /**
     * The caller's lists are copied into this one, so later changes to a caller's list do not
     * reach the adapter.
     */
    private val items: MutableList<FeedEvent> = mutableListOf()

    init {
        delegatesManager.addDelegate(SearchEventsAdapterDelegate(searchAdapterCallback))
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int =
        delegatesManager.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegatesManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        delegatesManager.onBindViewHolder(items, i, viewHolder)
    }

    fun setItems(listOfItems: List<FeedEvent>) {
        // Replaces every item and redraws the whole list. An empty argument simply empties the
        // adapter.
        items.clear()
        items.addAll(listOfItems)

        notifyDataSetChanged()
    }

    fun addItems(listOfItems: List<FeedEvent>) {
        // The size is read before the append so the inserted range starts at the first new index.
        // For example, 10 existing items plus 5 new ones notifies positions 10 to 14.
        val oldSize = items.size

        items.addAll(listOfItems)

        notifyItemRangeInserted(oldSize, listOfItems.size)
    }
}
