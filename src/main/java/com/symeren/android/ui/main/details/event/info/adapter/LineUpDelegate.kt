/*
 * Draws the line-up row for MusicLines items, imported as EventDetailsLineUp. It puts all of the
 * item's lines into one text view.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.event.info.adapter.item.MusicLines as EventDetailsLineUp
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_event_details_info_line_up.view.*

class LineUpDelegate(private val context: Context) : AdapterDelegate<ArrayList<ExpandableItem>> {


    // Claims a row only when the item at that position is a MusicLines instance.
    override fun isForViewType(items: ArrayList<ExpandableItem>, position: Int): Boolean {
        return items[position] is EventDetailsLineUp
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return LineUpViewHolder(parent.inflate(R.layout.list_item_event_details_info_line_up))
    }

    // The cast holds because this delegate's onCreateViewHolder only produces LineUpViewHolder.
    override fun onBindViewHolder(items: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as LineUpViewHolder).bind(position, items)
    }

    inner class LineUpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, items: ArrayList<ExpandableItem>) {
            val item = items[position] as EventDetailsLineUp
            // Each entry goes on its own line, so ["A", "B"] becomes "A\nB". An empty list gives
            // an empty text.
            itemView.event_info_tv_line_up.text = item.lines.joinToString("\n")
        }
    }


}
