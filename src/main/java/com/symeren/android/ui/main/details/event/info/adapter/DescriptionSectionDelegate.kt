/*
 * Renders the free-text description section of an event's info list. isForViewType claims
 * DescriptionItem positions, onCreateViewHolder inflates the description layout, and
 * onBindViewHolder hands the position and list to DescriptionViewHolder.bind, which casts the item
 * and copies its description into a single text view.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.event.info.adapter.item.DescriptionItem
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class DescriptionSectionDelegate(private val context: Context) : AdapterDelegate<ArrayList<ExpandableItem>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return DescriptionViewHolder(parent.inflate(R.layout.list_item_event_details_info_description))
    }

    override fun onBindViewHolder(items: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val descriptionViewHolder = holder as DescriptionViewHolder
        descriptionViewHolder.bind(position, items)
    }

    override fun isForViewType(items: ArrayList<ExpandableItem>, position: Int): Boolean {
        return items[position] is DescriptionItem
    }


    inner class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        /**
         * The text view is looked up on each bind. The cast throws ClassCastException if the item
         * at this position is not a DescriptionItem; it holds when isForViewType selected this
         * delegate for the position.
         */
        fun bind(position: Int, items: java.util.ArrayList<ExpandableItem>) {
            val descriptionItem = items[position] as DescriptionItem
            val textView = itemView.findViewById(R.id.event_info_tv_description) as TypefaceTextView
            textView.text = descriptionItem.description
        }


    }

}
