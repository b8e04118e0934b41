/*
 * Draws the guest-list row for items of type EventTicketsItem, imported as EventDetailsGuestList.
 * The row shows a single text giving the remaining passes.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.event.info.adapter.item.EventTicketsItem as EventDetailsGuestList
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_event_details_info_guest_list.view.*

class GuestListDelegate(val context: Context) : AdapterDelegate<ArrayList<ExpandableItem>> {

    // Claims a row only when the item at that position has the ticket item type.
    override fun isForViewType(items: ArrayList<ExpandableItem>, position: Int): Boolean {
        return items[position] is EventDetailsGuestList
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return GuestListViewHolder(parent.inflate(R.layout.list_item_event_details_info_guest_list))
    }

    // The cast holds because this delegate's onCreateViewHolder only produces GuestListViewHolder.
    override fun onBindViewHolder(items: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as GuestListViewHolder).bind(position, items)
    }

    inner class GuestListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, items: ArrayList<ExpandableItem>) {
            val item = items[position] as EventDetailsGuestList
            // The item's eventTickets.total is the argument to the passes format string. Nothing
            // else from the item is shown.
            itemView.event_info_tv_left_tickets.text = context.getString(R.string.text_format_passes_remain, item.eventTickets.total)
        }

    }
}
