/*
 * Shows each string of a list as an upper-cased label, one TextView row per position.
 */
package com.symeren.android.ui.main.details.offer.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.util.inflate

/**
 * Adapter delegate which is responsible for displaying tag item.
 *
 * @see [AdapterDelegate]
 */
class TagDelegateAdapter : AdapterDelegate<List<String>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TagViewHolder(parent.inflate(R.layout.list_item_offer_tag))
    }

    override fun onBindViewHolder(list: List<String>, position: Int, holder: RecyclerView.ViewHolder,
                                payloads: List<Any>) {
        (holder as TagViewHolder).bindTag(list, position)
    }

    /**
     * Returns true for every position, so inside a manager this delegate serves all rows.
     */
    override fun isForViewType(list: List<String>, position: Int): Boolean = true

    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val label = itemView as TextView

        fun bindTag(list: List<String>, position: Int) {
            val tag = list[position]
            // toUpperCase uses the default locale, so the shown text can vary with the device
            // locale; the list entry itself stays unchanged.
            label.text = tag.toUpperCase()
        }
    }
}
