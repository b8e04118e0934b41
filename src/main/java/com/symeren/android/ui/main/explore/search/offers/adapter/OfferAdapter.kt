/*
 * Keeps the offers shown in the offer search list and renders them through a delegate manager with
 * one delegate that accepts every position, so every row shares one view type and holder. Callers
 * replace the list with setItems, extend it with appendItems, and look up a loaded offer by its
 * raw id.
 */
package com.symeren.android.ui.main.explore.search.offers.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.feed.Offer
import com.symeren.android.ui.main.explore.search.SearchSelectionListener

class OfferAdapter(searchAdapterCallback: SearchSelectionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegateManager = AdapterDelegatesManager<List<Offer>>()
    private val items: MutableList<Offer> = mutableListOf()

    init {
        delegateManager.addDelegate(OfferAdapterDelegate(searchAdapterCallback))
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = delegateManager.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = delegateManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
            = delegateManager.onBindViewHolder(items, position, holder)

    fun setItems(list: List<Offer>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun appendItems(list: List<Offer>) {
        val oldItemCount = items.size
        items.addAll(list)
        // The inserted range starts at the old end; for example, 10 existing items plus 5 new ones
        // give positions 10 to 14.
        notifyItemRangeInserted(oldItemCount, list.size)
    }

    /**
     * Returns the first match when ids repeat, and throws NoSuchElementException when no loaded
     * offer has the id.
     */
    fun findOfferById(id: Int) = items.first { it.rawId == id }
}
