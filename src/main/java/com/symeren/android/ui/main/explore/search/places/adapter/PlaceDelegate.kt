/*
 * Turns each Business into a search result row showing name, rating, logo and address, and reports
 * a tap on the row as the selection of that business's id. The delegate claims every position, so
 * it is the only row type the place list can produce. The holder is an inner class so its click
 * handler can reach the listener passed to the delegate.
 */
package com.symeren.android.ui.main.explore.search.places.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.place.Business
import com.symeren.android.ui.main.explore.search.SearchSelectionListener
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class PlaceDelegate(val searchAdapterCallback: SearchSelectionListener)
    : AdapterDelegate<List<Business>> {

    override fun onCreateViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder {
        return PlaceViewHolder(parent.inflate(R.layout.list_item_search_place))
    }

    override fun onBindViewHolder(list: List<Business>, i : Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as PlaceViewHolder).bind(list[i])
    }

    /**
     * Returns true for any position, so this delegate matches every item in the list.
     */
    override fun isForViewType(list: List<Business>, i : Int) : Boolean {
        return true
    }

    inner class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvName = itemView.findViewById<TypefaceTextView>(R.id.item_search_place_tv_name)
        private val tvRating = itemView.findViewById<TypefaceTextView>(R.id.item_search_place_tv_rating_value)
        private val ivPlace = itemView.findViewById<SimpleDraweeView>(R.id.item_search_place_iv)
        private val tvAddress = itemView.findViewById<TypefaceTextView>(R.id.item_search_place_tv_address)

        fun bind(place : Business) {
            tvName.text = place.name
            tvRating.text = place.rating.toString()
            // The logo path is appended to a fixed host prefix and the full string is handed to
            // the Fresco drawee to load.
            ivPlace.setImageURI("https://media.example/${place.logoUrl}")
            tvAddress.text = place.address

            // The listener is set again on every bind, so a recycled row reports the id of the
            // business it now shows.
            itemView.setOnClickListener { searchAdapterCallback.onResultSelected(place.businessId) }
        }
    }
}
