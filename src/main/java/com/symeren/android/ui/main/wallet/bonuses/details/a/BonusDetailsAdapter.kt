/*
 * Shows a mixed list of header and body items in a RecyclerView. AdapterDelegatesManager picks
 * each view type, creates the holders and binds them from the adapter's own item list.
 */
package com.symeren.android.ui.main.wallet.bonuses.details.a

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager

class BonusDetailsAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegateManager = AdapterDelegatesManager<List<Any>>()
    /**
     * setItems and addItems copy the elements in, so later changes to the caller's list do not
     * appear here.
     */
    private val items: MutableList<Any> = mutableListOf()

    init {
        delegateManager
                .addDelegate(BonusDetailsHeaderDelegate(context))
                .addDelegate(BonusDetailsBodyDelegate(context))
    }

    override fun getItemCount(): Int =
            items.size

    override fun getItemViewType(position: Int): Int =
            delegateManager.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegateManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(items, position, holder)
    }

    fun setItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun addItems(newItems: List<Any>) {
        val size = items.size
        items.addAll(newItems)
        // Only the appended range is reported: with 5 items and 3 new ones, this reports 3
        // insertions starting at position 5.
        notifyItemRangeInserted(size, newItems.size)
    }

}
