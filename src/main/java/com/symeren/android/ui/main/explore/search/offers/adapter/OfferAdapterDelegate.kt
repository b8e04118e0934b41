/*
 * Builds and fills the rows of the offer search list. The delegate inflates one layout per row and
 * binds each offer's name, address and logo. A tap on the row becomes a selection callback that
 * carries the offer's raw id.
 */
package com.symeren.android.ui.main.explore.search.offers.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.feed.Offer
import com.symeren.android.ui.main.explore.search.SearchSelectionListener
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class OfferAdapterDelegate(val callback: SearchSelectionListener) : AdapterDelegate<List<Offer>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
            = OfferViewHolder(parent.inflate(R.layout.list_item_search_offer))

    /**
     * Claims every position, so it is the only row type the manager can choose.
     */
    override fun isForViewType(items: List<Offer>, position: Int): Boolean = true

    override fun onBindViewHolder(items: List<Offer>,
                                  position: Int,
                                  holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        (holder as OfferViewHolder).bind(items[position])
    }

    private inner class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName = itemView.find<TypefaceTextView>(R.id.item_search_offer_tv_name)
        private val tvAddress = itemView.find<TypefaceTextView>(R.id.item_search_offer_tv_address)
        private val ivLogo = itemView.find<SimpleDraweeView>(R.id.item_search_offer_iv_logo)

        fun bind(offer: Offer) = with(itemView) {
            tvName.text = offer.name
            tvAddress.text = offer.place?.address
            // A missing place or logo path yields a null URI; otherwise the path is appended to a
            // fixed base URL.
            ivLogo.setImageURI(offer.place?.logoUrl?.let { "https://cdn.example/" + it })

            // Runs on the row view through with(itemView), so each bind replaces the row's click
            // listener with one for the newly bound offer.
            onClick {
                callback.onResultSelected(offer.rawId)
            }
        }
    }
}
