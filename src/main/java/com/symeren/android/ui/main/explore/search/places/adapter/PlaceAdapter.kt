/*
 * Backs the place search list with its own list of Business results and hands view type lookup,
 * holder creation and binding to an AdapterDelegatesManager holding one PlaceDelegate wired to the
 * selection listener. setItems replaces the whole list and redraws every row, while appendItems
 * adds a page at the end and reports only the new range.
 */
package com.symeren.android.ui.main.explore.search.places.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.place.Business
import com.symeren.android.ui.main.explore.search.SearchSelectionListener

class PlaceAdapter(searchAdapterCallback: SearchSelectionListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegatesManager = AdapterDelegatesManager<List<Business>>()
    private val items = mutableListOf<Business>()

    init {
        delegatesManager.addDelegate(PlaceDelegate(searchAdapterCallback))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(i: Int): Int {
        return delegatesManager.getItemViewType(items, i)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    fun setItems(list : List<Business>) {
        with(items) {
            clear()
            addAll(list)
        }
        notifyDataSetChanged()
    }

    fun appendItems(list: List<Business>) {
        // The size is read before adding, so it is the index of the first new item: appending 5
        // items to 10 reports an insert at 10 with count 5.
        val positionStart = items.size
        items.addAll(list)
        notifyItemRangeInserted(positionStart, list.size)
    }
}
