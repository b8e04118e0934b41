/*
 * Shows a growing list of categories in a RecyclerView and highlights the ones in a selection
 * list, passing view-type lookup, holder creation and binding to a delegate manager that holds one
 * CategoryDelegate. The adapter owns the item list, while the selection lives in the delegate.
 * Each public method therefore pushes the new selection to the delegate before notifying
 * RecyclerView, so rows that rebind read it. Clicks go straight to the listener given to the
 * constructor, and nothing here changes the selection on its own.
 */
package com.symeren.android.ui.main.explore.filter.places.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.filter.Category

class CategoryAdapter(filterAdapterCallback: CategoryDelegate.CategoryClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<Category>()
    private val delegateManager = AdapterDelegatesManager<ArrayList<Category>>()
    private val categoryDelegate = CategoryDelegate(filterAdapterCallback)

    init {
        delegateManager.addDelegate(categoryDelegate)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = delegateManager.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegateManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(items, position, holder)
    }

    fun setSelectedItems(selectedItems: List<Category>) {
        categoryDelegate.updateSelectedTypes(selectedItems)
        // Every row is marked changed because any of them may have gained or lost selection.
        notifyItemRangeChanged(0, itemCount)
    }

    fun updateItemSelection(selectedItems: List<Category>, categoryId: Int) {
        // If no item has this id, it returns before storing the new selection or refreshing
        // anything.
        val category = items.firstOrNull { it.id == categoryId } ?: return
        val index = items.indexOf(category)
        categoryDelegate.updateSelectedTypes(selectedItems)
        // Only this row rebinds, so selectedItems should differ from the last selection only in
        // this category, or other rows show stale state.
        notifyItemChanged(index)
    }

    fun appendItems(list: List<Category>, selectedItems: List<Category>) {
        categoryDelegate.updateSelectedTypes(selectedItems)
        // Insertion starts at the old size: with 5 items and 3 appended, rows 5 to 7 are reported
        // as inserted.
        val range = items.size
        items.addAll(list)
        notifyItemRangeInserted(range, list.size)
    }
}
