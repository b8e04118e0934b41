/*
 * Builds and fills bonus rows for BonusAdapter. onCreateViewHolder inflates list_item_bonus into a
 * BonusViewHolder, and onBindViewHolder casts the holder and binds the record at the given
 * position. Each bind writes the logo, place name, address, cashback text and formatted count, and
 * sets three click listeners that report to BonusCallback. isForViewType claims every position, so
 * this delegate handles all rows.
 */
package com.symeren.android.ui.main.wallet.bonuses.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.wallet.record.WalletRecord
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.formatShortCount
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

internal class BonusAdapterDelegate(
        val context: Context,
        val callback: BonusCallback
) : AdapterDelegate<List<WalletRecord>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return BonusViewHolder(parent.inflate(R.layout.list_item_bonus))
    }

    /**
     * Payloads are ignored, so partial updates rebind the whole row. The cast only holds for
     * holders made by this delegate's onCreateViewHolder.
     */
    override fun onBindViewHolder(list: List<WalletRecord>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as BonusViewHolder).bind(list, position)
    }

    /**
     * Returning true regardless of list or position makes this the delegate for every row.
     */
    override fun isForViewType(list: List<WalletRecord>, position: Int) = true

    /**
     * Inner, so bind can use the outer delegate's context and callback.
     */
    inner class BonusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivLogo = itemView.findViewById<SimpleDraweeView>(R.id.item_bonus_iv_logo)
        private val tvPlaceName = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_tv_place_name)
        private val tvAddress = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_tv_address)
        private val tvBonuses = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_tv_bonuses)
        private val tvDiscount = itemView.findViewById<TypefaceTextView>(R.id.item_bonus_tv_discount_value)
        private val btnQr = itemView.findViewById<TypefaceButton>(R.id.item_bonus_btn_get_qr)
        private val rlPlace = itemView.findViewById<RelativeLayout>(R.id.item_bonus_rl_place)

        /**
         * list[position] throws if position is outside the list. Listeners are set again on each
         * bind, so a recycled holder reports the record it currently shows.
         */
        fun bind(list: List<WalletRecord>, position: Int) {
            list[position].let { bonus ->
                ivLogo.setImageURI(bonus.source?.logoUrl?.let { "https://venues.example/$it" })
                tvPlaceName.text = bonus.source?.name
                // The record's limit fills the cashback format string.
                tvDiscount.text = context.getString(R.string.text_format_cashback_details, bonus.limit)
                tvBonuses.text = bonus.count.formatShortCount(context)
                tvAddress.text = bonus.source?.address
                // Hash and place name are passed on as they are and may be null when the record
                // has no source.
                btnQr.onClick { callback.onQrClick(bonus.hash, bonus.source?.name) }
                // A missing source falls back to place id 0. The whole row and the place block
                // send the same id to different callback methods.
                itemView.onClick { callback.onBonusClick(bonus.source?.businessKey ?: 0) }
                rlPlace.onClick { callback.onPlaceClick(bonus.source?.businessKey ?: 0) }
            }
        }
    }

    interface BonusCallback {

        fun onQrClick(hash: String?, placeName: String?)

        fun onBonusClick(placeId: Int)

        fun onPlaceClick(placeId: Int)
    }

}
