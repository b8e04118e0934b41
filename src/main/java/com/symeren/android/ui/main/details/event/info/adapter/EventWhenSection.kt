/*
 * Renders the date and time-range row for an event on the info list. The section claims rows whose
 * item is EventTime and inflates a fixed layout for them. On bind it writes the two strings that
 * EventTime formats into the row's text views, passing in the context and one shared Calendar.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.event.info.adapter.item.EventTime
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

import java.util.ArrayList
import java.util.Calendar

class EventWhenSection(val context: Context) : AdapterDelegate<ArrayList<ExpandableItem>> {

    /**
     * One Calendar shared by every bind and passed to EventTime's formatters instead of being
     * created per row.
     */
    private val calendar: Calendar = Calendar.getInstance()

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = parent.inflate(R.layout.list_item_event_details_info_when)
        return WhenViewHolder(itemView)
    }

    override fun onBindViewHolder(list: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        holder as EventWhenSection.WhenViewHolder
        holder.bind(position, list)
    }

    override fun isForViewType(list: ArrayList<ExpandableItem>, position: Int): Boolean =
        list[position] is EventTime

    inner class WhenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, items: ArrayList<ExpandableItem>) {
            // Relies on isForViewType having matched an EventTime at this position; anything else
            // throws.
            val time = items[position] as EventTime

            itemView.findViewById<TypefaceTextView>(R.id.event_info_tv_time)
                .text = time.formatDate(context, calendar)

            itemView.findViewById<TypefaceTextView>(R.id.event_info_tv_from_to_value)
                .text = time.formatTimeRange(context, calendar)
        }
    }
}
