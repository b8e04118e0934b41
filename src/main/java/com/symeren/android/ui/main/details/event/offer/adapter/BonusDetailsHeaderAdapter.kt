/*
 * Renders the header row of a RecyclerView list of EventMarker items as one delegate among others.
 * isForViewType claims a position when its item is an EventOffersHeader, onCreateViewHolder
 * inflates the header layout, and onBindViewHolder hands the item to the holder. The holder writes
 * the item's start into a formatted string resource and its end through formatShortCount.
 */
package com.symeren.android.ui.main.details.event.offer.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.event.EventMarker
import com.symeren.android.model.event.EventRange as EventOffersHeader
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.formatShortCount
import com.symeren.android.util.inflate

class BonusDetailsHeaderAdapter(val context: Context) : AdapterDelegate<List<EventMarker>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return HeaderViewHolder(parent.inflate(R.layout.list_item_bonus_details_header))
    }

    override fun onBindViewHolder(dataSource: List<EventMarker>, position: Int, viewHolder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        (viewHolder as HeaderViewHolder).bind(dataSource, position)
    }

    override fun isForViewType(dataSource: List<EventMarker>, position: Int): Boolean {
        // Only this check keeps the casts in onBindViewHolder and bind from failing, so the host
        // must route a position here just when this returns true.
        return dataSource[position] is EventOffersHeader
    }

    /**
     * Declared inner so bind can reach the adapter's context for string lookup and count
     * formatting.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val discountView: TypefaceTextView = view.findViewById(R.id.item_bonus_details_header_tv_discount)
        private val bonusesView: TypefaceTextView = view.findViewById(R.id.item_bonus_details_header_tv_bonuses)

        fun bind(dataSource: List<EventMarker>, position: Int) {
            // This cast throws ClassCastException if the item at position is not an
            // EventOffersHeader.
            val discount: EventOffersHeader = dataSource[position] as EventOffersHeader
            discountView.text = context.getString(R.string.text_format_cashback_details, discount.start)
            bonusesView.text = discount.end.formatShortCount(context)
        }
    }
}
