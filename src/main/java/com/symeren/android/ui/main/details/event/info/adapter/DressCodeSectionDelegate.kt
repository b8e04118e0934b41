/*
 * Renders the dress code section of an event's info list in the same shape as the other section
 * delegates. isForViewType claims DressCodeItem positions and onCreateViewHolder inflates the
 * dress code layout. Binding casts the holder and the item, then writes the dress code into one
 * text view.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.event.info.adapter.item.DressCodeItem
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class DressCodeSectionDelegate(private val context: Context) : AdapterDelegate<ArrayList<ExpandableItem>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return DressCodeViewHolder(parent.inflate(R.layout.list_item_event_details_info_dress_code))
    }

    override fun onBindViewHolder(items: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // This cast, and the item cast in bind, succeed only when this delegate created the holder
        // and isForViewType accepted the position; a mismatch raises ClassCastException.
        val holder = holder as DressCodeViewHolder
        holder.bind(position, items)
    }

    override fun isForViewType(items: ArrayList<ExpandableItem>, position: Int): Boolean {
        return items[position] is DressCodeItem
    }


    inner class DressCodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(position: Int, items: java.util.ArrayList<ExpandableItem>) {
            val dressCodeItem = items[position] as DressCodeItem
            val textView = itemView.findViewById(R.id.event_info_tv_dress_code) as TypefaceTextView
            textView.text = dressCodeItem.dressCode
        }


    }

}
