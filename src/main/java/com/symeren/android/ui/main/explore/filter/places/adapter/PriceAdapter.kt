/*
 * Shows a growing list of integer price levels in a RecyclerView and highlights those in a
 * selection list, passing view-type lookup, holder creation and binding to a delegate manager
 * holding one PriceDelegate. The adapter owns the list of prices and the delegate holds the
 * selection. Each public method updates the selection first and then notifies RecyclerView, so the
 * rows that rebind show it.
 */
package com.symeren.android.ui.main.explore.filter.places.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager

class PriceAdapter(filterAdapterCallback: PriceDelegate.PriceClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<Int>()
    private val delegateManager = AdapterDelegatesManager<ArrayList<Int>>()
    private val priceDelegate = PriceDelegate(filterAdapterCallback)

    init {
        delegateManager.addDelegate(priceDelegate)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = delegateManager.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegateManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(items, position, holder)
    }

    fun setSelectedItems(selectedItems: List<Int>) {
        priceDelegate.updateSelectedPrices(selectedItems)
        // Refreshes every row, since any price may have changed selection state.
        notifyItemRangeChanged(0, itemCount)
    }

    fun updateItemSelection(selectedItems: List<Int>, price: Int) {
        // Prices are matched by value. If the price is not listed, it returns without storing the
        // new selection.
        val placePrice = items.firstOrNull { it == price } ?: return
        val index = items.indexOf(placePrice)
        priceDelegate.updateSelectedPrices(selectedItems)
        // Only the row for this price rebinds, so other changes in selectedItems stay unseen until
        // those rows rebind.
        notifyItemChanged(index)
    }

    fun appendItems(list: List<Int>, selectedItems: List<Int>) {
        // With 4 prices present and 2 appended, rows 4 and 5 are reported as inserted.
        val range = items.size
        items.addAll(list)
        priceDelegate.updateSelectedPrices(selectedItems)
        notifyItemRangeInserted(range, list.size)
    }
}
