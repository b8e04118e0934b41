/*
 * Creates and binds one row per category, showing its name in upper case. A row is marked
 * selected, with white text and the view's selected state, when its id appears in the selection
 * list the adapter last passed in. The view holder is an inner class, so every bind reads the
 * delegate's current selection. A click reports the category to the listener and leaves the
 * selection to the caller.
 */
package com.symeren.android.ui.main.explore.filter.places.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.filter.Category
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

class CategoryDelegate(val callback: CategoryClickListener) : AdapterDelegate<ArrayList<Category>> {
    interface CategoryClickListener {
        fun onCategorySelected(type: Category)
    }

    /**
     * Holds whatever list updateSelectedTypes last assigned, and is compared by id only.
     */
    private var selectedTypes: List<Category> = ArrayList()

    fun updateSelectedTypes(selectedTypes: List<Category>) {
        this.selectedTypes = selectedTypes
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return CategoryViewHolder(parent.inflate(R.layout.list_item_filter_place_type))
    }

    /**
     * Claims every position, so this delegate alone handles all rows.
     */
    override fun isForViewType(list: ArrayList<Category>, position: Int) = true

    override fun onBindViewHolder(list: ArrayList<Category>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as CategoryViewHolder).bind(list, position)
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvType = itemView.findViewById<TypefaceTextView>(R.id.item_filter_place_type_tv)

        fun bind(list: ArrayList<Category>, position: Int) {
            val category = list[position]
            // toUpperCase with no argument uses the device's default locale.
            tvType.text = category.name.toUpperCase()

            // Matching by id lets a separately loaded Category instance with the same id count as
            // selected.
            val isSelected = selectedTypes.any { it.id == category.id }
            tvType.setTextColor(resolveTextColor(tvType.context, isSelected))
            tvType.isSelected = isSelected

            // The click handler is set again on every bind so that a recycled view reports the
            // category it now shows, not an earlier one.
            tvType.onClick {
                callback.onCategorySelected(category)
            }
        }
    }

    /**
     * Resolves white for selected rows and black otherwise, so the text colour follows the same
     * flag as isSelected.
     */
    fun resolveTextColor(context: Context, isSelected: Boolean): Int {
        return ContextCompat.getColor(context, if (isSelected) {
            android.R.color.white
        } else {
            android.R.color.black
        })
    }
}
