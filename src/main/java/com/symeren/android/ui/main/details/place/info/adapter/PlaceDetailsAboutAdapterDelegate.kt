/*
 * Shows the about block of a place's info list as one RecyclerView row type. isForViewType claims
 * the positions whose item is an AboutBlock, and onCreateViewHolder inflates the about row layout.
 * onBindViewHolder casts the holder and passes the whole list with the position to bind, which
 * writes the block's about text into the row.
 */
package com.symeren.android.ui.main.details.place.info.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.place.info.adapter.icons.IconProvider
import com.symeren.android.ui.main.details.place.info.adapter.icons.AboutBlock as PlaceDetailsAbout
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.util.ArrayList

class PlaceDetailsAboutAdapterDelegate(private val context: Context) : AdapterDelegate<ArrayList<IconProvider>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return AboutViewHolder(parent.inflate(R.layout.list_item_place_details_info_about))
    }

    override fun onBindViewHolder(items: ArrayList<IconProvider>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as AboutViewHolder).bind(position, items)
    }

    override fun isForViewType(items: ArrayList<IconProvider>, position: Int): Boolean {
        return items[position] is PlaceDetailsAbout
    }

    inner class AboutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, items: ArrayList<IconProvider>) {
            // The cast holds only because this holder is bound at positions that isForViewType
            // accepted. Any other item type at this position would throw ClassCastException.
            val aboutBlock = items[position] as PlaceDetailsAbout
            itemView.findViewById<TypefaceTextView>(R.id.place_info_tv_about).text = aboutBlock.about
        }
    }
}
