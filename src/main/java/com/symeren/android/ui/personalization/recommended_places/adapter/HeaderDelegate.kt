/*
 * Supplies the header row for the recommended places list: any item that is a ModelHolder is
 * claimed here and inflated from the header layout, so the row's content comes only from that
 * layout.
 */
package com.symeren.android.ui.personalization.recommended_places.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.place.ModelHolder
import com.symeren.android.util.inflate

/**
 * Header.
 */
class HeaderDelegate : AdapterDelegate<ArrayList<Any>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return HeaderViewHolder(parent.inflate(R.layout.list_item_recommended_places_header))
    }

    /**
     * Nothing is bound, so the header view is shown unchanged at whatever position it sits.
     */
    override fun onBindViewHolder(list: ArrayList<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
    }

    override fun isForViewType(list: ArrayList<Any>, position: Int): Boolean {
        return list[position] is ModelHolder
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    }

}
