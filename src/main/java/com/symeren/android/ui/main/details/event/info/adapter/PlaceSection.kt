/*
 * Renders the venue card in the event info list with the logo, name, address and rating of the
 * Place item at a position. Taps are forwarded to a callback along with the venue's business id.
 * It keeps no adapter or other state of its own, so each bind reads everything straight from the
 * item.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.main.details.event.info.adapter.item.Place
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

class PlaceSection(private val context: Context,
                   val placeDelegateCallback: PlaceDelegateCallback) :  AdapterDelegate<ArrayList<ExpandableItem>> {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = PlaceViewHolder(parent.inflate(R.layout.list_item_event_details_info_place))

    /**
     * Choosing only Place entries is what lets onBindViewHolder and bind cast without checks.
     */
    override fun isForViewType(list: ArrayList<ExpandableItem>, position: Int) = list[position] is Place

    override fun onBindViewHolder(list: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) = with(holder as PlaceViewHolder) {
        bind(position, list)
    }

    inner class PlaceViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(pos: Int, items: ArrayList<ExpandableItem>) = with(items[pos] as Place) {
            with(itemView.findViewById<RelativeLayout>(R.id.event_info_place_container)) {
                findViewById<SimpleDraweeView>(R.id.event_info_iv_place_logo).setImageURI(place.logoUrl)
                findViewById<TypefaceTextView>(R.id.event_info_tv_place_name).text = place.name
                findViewById<TypefaceTextView>(R.id.event_info_tv_place_address).text = place.address
                // The rating is shown via toString, so no rounding or formatting is applied.
                findViewById<TypefaceTextView>(R.id.event_info_tv_place_rating).text = place.rating.toString()
                // The listener is replaced on every bind, so a recycled card always reports the
                // business id of the place it currently shows.
                onClick {
                    placeDelegateCallback.onPlaceClick(place.businessId)
                }
            }
        }
    }

    interface PlaceDelegateCallback {
        /**
         * Receives the business id of the tapped venue.
         */
        fun onPlaceClick(placeId: Int)
    }
}
