/*
 * Renders a Tally item, imported as BonusDetailsHeader, as a header row. The row shows the item's
 * count through a formatted string resource and its total in short form. isForViewType claims the
 * positions that hold that type, and onCreateViewHolder inflates the header layout. The inner
 * holder then binds the text using the delegate's context.
 */
package com.symeren.android.ui.main.wallet.bonuses.details.a

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.wallet.record.Tally as BonusDetailsHeader
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.formatShortCount
import com.symeren.android.util.inflate

class BonusDetailsHeaderDelegate(val context: Context) : AdapterDelegate<List<Any>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {

        val view = parent.inflate(R.layout.list_item_bonus_details_header)

        return HeaderViewHolder(view)
    }

    /**
     * The cast assumes this delegate's onCreateViewHolder made the holder, and a holder of another
     * type throws ClassCastException.
     */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {

        (holder as HeaderViewHolder).bind(items, position)
    }

    override fun isForViewType(items: List<Any>, position: Int) =
            items[position] is BonusDetailsHeader

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val discountView = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_details_header_tv_discount)
        private val bonusesView = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_details_header_tv_bonuses)

        fun bind(items: List<Any>, position: Int) {

            val item = items[position] as BonusDetailsHeader

            discountView.text = (context.getString(R.string.text_format_cashback_details, item.count))
            bonusesView.text = item.total.formatShortCount(context)
        }
    }
}
