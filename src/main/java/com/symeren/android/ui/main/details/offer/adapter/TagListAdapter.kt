/*
 * Shows offer tags by handing count, view type, creation and binding to a delegate manager holding
 * a single TagDelegateAdapter, which accepts every position.
 */
package com.symeren.android.ui.main.details.offer.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager

/**
 * Offer tag adapter which displays the tags through its delegate manager.
 *
 * @see RecyclerView.Adapter
 */
class TagListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tags: MutableList<String> = mutableListOf()
    private val delegates = AdapterDelegatesManager<List<String>>()

    init {
        delegates.addDelegate(TagDelegateAdapter())
    }

    override fun getItemCount() = tags.size

    override fun getItemViewType(position: Int) = delegates.getItemViewType(tags, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegates
            .onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = delegates
            .onBindViewHolder(tags, position, holder)

    /**
     * Sets all offer tags to the list.
     */
    fun setTags(list: List<String>) {
        // Clearing then copying keeps the adapter's own list, so later edits to the caller's list
        // leave rows unchanged; notifyDataSetChanged then redraws every row.
        tags.clear()
        tags.addAll(list)
        notifyDataSetChanged()
    }
}
