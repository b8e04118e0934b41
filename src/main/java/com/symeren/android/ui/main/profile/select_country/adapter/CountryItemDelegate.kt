/*
 * Creates and binds the country rows of the list and forwards taps to a CountryCallback. The
 * delegates manager asks isForViewType to route Country items here. onBindViewHolder then hands
 * the whole list and the position to CountryViewHolder, which casts its item and shows the name.
 */
package com.symeren.android.ui.main.profile.select_country.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.country.Country
import com.symeren.android.model.country.LabelProvider
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_country.view.*
import org.jetbrains.anko.onClick

class CountryItemDelegate(val countryCallback: CountryCallback) : AdapterDelegate<ArrayList<LabelProvider>> {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = CountryViewHolder(parent.inflate(R.layout.list_item_country))
    override fun onBindViewHolder(list: ArrayList<LabelProvider>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) = (holder as CountryViewHolder).bind(position, list)
    override fun isForViewType(list: ArrayList<LabelProvider>, position: Int): Boolean = list[position] is Country

    inner class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var nameView: TypefaceTextView = itemView.list_item_country_tv_value

        fun bind(position: Int, countries: ArrayList<LabelProvider>) {
            // The cast holds because isForViewType only claims positions that hold a Country.
            val country = countries[position] as Country
            nameView.text = country.name
            // Setting the listener on every bind replaces the old one, so a recycled row reports
            // the country it currently shows.
            itemView.onClick { countryCallback.onCountrySelected(country) }
        }
    }

    interface CountryCallback {
        fun onCountrySelected(country: Country)
    }
}
