/*
 * Creates and binds the letter header rows that groupWithHeaders inserts into the country list.
 * isForViewType claims positions that hold a CountryHeader, and HeaderViewHolder shows its name in
 * a TypefaceTextView. These rows have no click handling.
 */
package com.symeren.android.ui.main.profile.select_country.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.country.CountryHeader
import com.symeren.android.model.country.LabelProvider
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_country_header.view.*

class HeaderItemDelegate : AdapterDelegate<ArrayList<LabelProvider>> {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = HeaderViewHolder(parent.inflate(R.layout.list_item_country_header))
    override fun onBindViewHolder(list: ArrayList<LabelProvider>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) = (holder as HeaderViewHolder).bind(position, list)
    // This check is what keeps the cast in HeaderViewHolder.bind from failing.
    override fun isForViewType(list: ArrayList<LabelProvider>, position: Int): Boolean = list[position] is CountryHeader

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var titleView: TypefaceTextView = itemView.list_item_country_header_tv

        fun bind(position: Int, countries: ArrayList<LabelProvider>) {
            val header: CountryHeader = countries[position] as CountryHeader
            // The name is the text that groupWithHeaders builds from the first letter of a label.
            titleView.text = header.name
        }
    }
}
