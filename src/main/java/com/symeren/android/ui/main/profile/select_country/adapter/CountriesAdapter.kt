/*
 * Backs the country RecyclerView with a mixed list of headers and countries. An
 * AdapterDelegatesManager picks the view type for each row, then creates and binds it through the
 * header or country delegate.
 */
package com.symeren.android.ui.main.profile.select_country.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.country.LabelProvider

class CountriesAdapter(countryCallback: CountryItemDelegate.CountryCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is the adapter's own list. setCountries replaces its contents, and getItemCount reports
     * its size, which the activity uses to choose between the placeholder and a toast.
     */
    private var countries: ArrayList<LabelProvider> = ArrayList()
    private var delegates: AdapterDelegatesManager<ArrayList<LabelProvider>> = AdapterDelegatesManager<ArrayList<LabelProvider>>()

    init {
        delegates.addDelegate(HeaderItemDelegate()).addDelegate(CountryItemDelegate(countryCallback))
    }

    override fun getItemCount(): Int = countries.size
    override fun getItemViewType(position: Int): Int = delegates.getItemViewType(countries, position)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = delegates.onCreateViewHolder(parent, viewType)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = delegates.onBindViewHolder(countries, position, holder)
    fun setCountries(countries: ArrayList<LabelProvider>) {
        this.countries.clear()
        this.countries.addAll(countries)
        // Every row is rebound, since no per-item change is computed.
        notifyDataSetChanged()
    }
}
