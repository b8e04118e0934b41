/*
 * Renders Offer entries from a BalanceEntry list as wallet-style cards in a delegate-driven
 * RecyclerView. isForViewType claims a position only when its entry is an Offer,
 * onCreateViewHolder inflates the card layout, and onBindViewHolder hands the list and position to
 * OfferViewHolder. The holder finds its child views once, then on each bind fills text, images and
 * visibility from the Offer and routes every click to the shared FeedAdapterFullCallback.
 */
package com.symeren.android.ui.main.explore.offers.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.wallet.balance.BalanceEntry
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage

import kotlinx.android.synthetic.main.list_item_wallet_offer.view.*

import org.jetbrains.anko.onClick

class OfferAdapterDelegate(val context: Context, val callback: FeedAdapterFullCallback) : AdapterDelegate<List<BalanceEntry>> {

    override fun isForViewType(items: List<BalanceEntry>, position: Int): Boolean {
        return items[position] is Offer
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return OfferViewHolder(parent.inflate(R.layout.list_item_wallet_offer))
    }

    /**
     * Payloads are ignored, so a partial rebind still runs the full bind. The cast depends on
     * isForViewType having routed only Offer positions here.
     */
    override fun onBindViewHolder(items: List<BalanceEntry>, position: Int, holder:
    RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as OfferViewHolder).bind(items, position)
    }

    inner class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Child views are looked up once per holder, so rebinding a recycled holder only reassigns
         * content.
         */
        private val placeName = itemView.item_wallet_offer_event_tv_place_name
        private val eventName = itemView.item_wallet_offer_event_tv_event_name
        private val cover = itemView.item_wallet_offer_event_iv_cover
        private val logo = itemView.item_wallet_offer_event_iv_logo
        private val more = itemView.item_wallet_offer_event_iv_more
        private val description = itemView.item_wallet_offer_tv_deal
        private val qrButton = itemView.item_wallet_offer_btn_get_qr_code
        private val placeLayout = itemView.item_wallet_offer_event_rl_place
        private val itemType = itemView.item_wallet_offer_event_tv_type
        private val schedule = itemView.item_wallet_offer_tv_event_schedule
        private val scheduleLayout = itemView.item_wallet_offer_ll_schedule
        private val price = itemView.item_wallet_offer_tv_price

        fun bind(items: List<BalanceEntry>, position: Int) {
            val offer = items[position] as Offer

            placeName.text = offer.place?.name
            eventName.text = offer.name
            itemType.text = context.getString(offer.feedType.labelResId)

            cover.loadImage("https://media.example/" + offer.coverUrl)
            // A missing place or logo URL passes null instead of a prefixed string.
            logo.setImageURI(offer.place?.logoUrl?.let { "https://media.example/" + it })

            more.visibility = View.VISIBLE

            // An empty deal hides the description and removes the gradient behind the schedule.
            // Both are assigned in either case, so a recycled holder never keeps the previous
            // offer's look.
            val isDealEmpty = offer.deal.isNullOrEmpty()

            scheduleLayout.setBackgroundResource(if (isDealEmpty) android.R.color.transparent else R.drawable.bg_btn_gradient_active)

            description.visibility = if (isDealEmpty) View.GONE else View.VISIBLE

            if (!isDealEmpty) {
                description.text = offer.deal
            }

            schedule.text = offer.schedule

            // Listeners are replaced on every bind so a recycled view never keeps the previous
            // offer's closure. A null place sends business key 0.
            placeLayout.onClick { callback.onItemClick(offer.place?.businessKey ?: 0) }
            itemView.onClick { callback.onItemLongClick(offer.rawId) }

            val isHashNull = offer.hash.isNullOrEmpty()

            // The order of branches matters: a closed offer gets the closed label even when it has
            // a hash, because isOpen false is checked first. The button is then also disabled.
            val tag = when {
                offer.isOpen.not() -> context.getString(R.string.text_closed)
                isHashNull -> context.getString(R.string.text_get_offer)
                else -> context.getString(R.string.text_show_qr)
            }

            qrButton.isEnabled = offer.isOpen
            qrButton.text = tag

            qrButton.onClick {
                if (isHashNull) {
                    callback.onItemMenuClick(offer.rawId)
                } else {
                    callback.onLinkClick(offer.hash!!, offer.name)
                }
            }

            more.onClick { callback.onItemAction(offer.rawId, ResourceType.OFFER.name.toLowerCase(), offer.shareUrl) }

            // A price of 0 shows the free label; any other value, such as 15, is shown as its
            // digits.
            price.text = if (offer.price == 0) context.getString(R.string.text_free) else offer.price.toString()
        }
    }
}
