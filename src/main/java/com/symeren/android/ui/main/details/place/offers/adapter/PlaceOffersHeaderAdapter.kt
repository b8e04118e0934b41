/*
 * Renders the header row of a place's offers list as one delegate of a delegate-based RecyclerView
 * adapter over NoticeMarker items. isForViewType claims a position only when its item is a
 * PlaceOffersHeader, and onCreateViewHolder inflates the header layout. onBindViewHolder then
 * passes the whole list and the position to HeaderViewHolder, which reads that item back and fills
 * two text views.
 */
package com.symeren.android.ui.main.details.place.offers.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.notices.NoticeMarker
import com.symeren.android.model.notices.TimeOfDay as PlaceOffersHeader
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.formatShortCount
import com.symeren.android.util.inflate

/**
 * context is kept for string formatting inside the view holder, which is why HeaderViewHolder is
 * an inner class.
 */
class PlaceOffersHeaderAdapter(val context: Context) : AdapterDelegate<List<NoticeMarker>>{
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflate = parent.inflate(R.layout.list_item_bonus_details_header)
        return HeaderViewHolder(inflate)
    }

    override fun onBindViewHolder(items: List<NoticeMarker>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The cast holds for holders built by this delegate's onCreateViewHolder.
        val h = holder as HeaderViewHolder
        h.bind(items,position)
    }

    override fun isForViewType(items: List<NoticeMarker>, position: Int): Boolean = items[position] is PlaceOffersHeader

    inner class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        private val discountView = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_details_header_tv_discount)
        private val bonusesView = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_details_header_tv_bonuses)

        fun bind(models: List<NoticeMarker>, position: Int) {
            val offer = models[position]
            // This cast relies on isForViewType having matched the same position.
            val header = offer as PlaceOffersHeader
            // getHour() is the argument to the cashback format string.
            discountView.text = context.getString(R.string.text_format_cashback_details, header.getHour())
            // getMinute() is shown as a short count through formatShortCount.
            bonusesView.text = header.getMinute().formatShortCount(context)
        }

    }
}
