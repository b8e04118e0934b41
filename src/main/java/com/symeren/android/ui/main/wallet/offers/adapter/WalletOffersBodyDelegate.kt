/*
 * Renders offer rows of the wallet list and forwards taps to a callback supplied by whoever builds
 * the adapter. isForViewType claims entries that are Offer. The view holder looks up each child
 * view once, when it is built, and bind fills them from the offer. Click listeners are attached
 * again on each bind, so a recycled row reports the offer it currently shows. The context turns
 * resource ids into the type label, the action button text and the free-price text.
 */
package com.symeren.android.ui.main.wallet.offers.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.wallet.balance.BalanceEntry
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage

class WalletOffersBodyDelegate(val context: Context,
                               val callback: WalletOffersBodyCallback
) : AdapterDelegate<List<BalanceEntry>> {

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
      WalletOfferViewHolder(parent.inflate(R.layout.list_item_wallet_offer, attachToRoot = false))

  override fun onBindViewHolder(items: List<BalanceEntry>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
    (holder as WalletOfferViewHolder).bind(items, position)
  }

  override fun isForViewType(items: List<BalanceEntry>, position: Int): Boolean = items.get(position) is Offer

  inner class WalletOfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each view is found once per holder and reused across recycled binds; a missing id or a wrong
     * view type fails when the holder is built, not in bind.
     */
    private val tvPlaceName = itemView.findViewById(R.id.item_wallet_offer_event_tv_place_name) as TypefaceTextView
    private val tvEventName = itemView.findViewById(R.id.item_wallet_offer_event_tv_event_name) as TypefaceTextView
    private val ivCover = itemView.findViewById(R.id.item_wallet_offer_event_iv_cover) as SimpleDraweeView
    private val ivLogo = itemView.findViewById(R.id.item_wallet_offer_event_iv_logo) as SimpleDraweeView
    private val ivMore = itemView.findViewById(R.id.item_wallet_offer_event_iv_more) as ImageView
    private val tvDeal = itemView.findViewById(R.id.item_wallet_offer_tv_deal) as TypefaceTextView
    private val btnQrCode = itemView.findViewById(R.id.item_wallet_offer_btn_get_qr_code) as TypefaceButton
    private val rlPlace = itemView.findViewById(R.id.item_wallet_offer_event_rl_place) as RelativeLayout
    private val tvItemType = itemView.findViewById(R.id.item_wallet_offer_event_tv_type) as TypefaceTextView
    private val tvEventSchedule = itemView.findViewById(R.id.item_wallet_offer_tv_event_schedule) as TypefaceTextView
    private val llSchedule = itemView.findViewById(R.id.item_wallet_offer_ll_schedule) as LinearLayout
    private val tvPrice = itemView.findViewById(R.id.item_wallet_offer_tv_price) as TypefaceTextView

    fun bind(items: List<BalanceEntry>, position: Int) {
      val offer = items[position] as Offer
      val place = offer.place
      tvPlaceName.text = place?.name
      tvEventName.text = offer.name
      tvItemType.text = context.getString(offer.feedType.labelResId)
      // Stored image paths are relative and get a fixed media base prefixed; the logo URI is null
      // when the place or its logo path is missing.
      ivCover.loadImage("https://media.example/${offer.coverUrl}")
      ivLogo.setImageURI(offer.place?.logoUrl?.let { "https://media.example/$it" })
      val deal = offer.deal
      val isEmptyDeal = deal.isEmpty()
      // With an empty deal, the schedule area drops its gradient and the deal line is GONE,
      // so it takes no space.
      llSchedule.setBackgroundResource(if (isEmptyDeal) android.R.color.transparent else R.drawable.bg_btn_gradient_active)
      tvDeal.visibility = if (isEmptyDeal) View.GONE else View.VISIBLE
      if (!isEmptyDeal) tvDeal.text = deal
      tvEventSchedule.text = offer.schedule
      // With no place, the callback receives 0 as the business key. The listeners capture this
      // bind's offer, which is why they are replaced on every bind.
      rlPlace.setOnClickListener { callback.onPlaceClick(offer.place?.businessKey ?: 0) }
      itemView.setOnClickListener { callback.onOfferClick(offer.rawId) }
      // The button is disabled when the offer is not open, but it still shows its action label.
      btnQrCode.isEnabled = offer.isOpen
      btnQrCode.text = offer.getActionLabel(context)
      btnQrCode.setOnClickListener { callback.onQrCodeClick(offer.hash, offer.name) }
      // A price of 0 shows the free text; any other value is shown as its raw number.
      tvPrice.text = if (offer.price == 0) context.getString(R.string.text_free) else offer.price.toString();
    }
  }

  /**
   * Receives taps from offer rows: place taps pass the place's business key, row taps pass the
   * offer's rawId, and button taps pass the offer's hash and name.
   */
  interface WalletOffersBodyCallback {
    fun onPlaceClick(businessKey: Int)
    fun onOfferClick(offerId: Int)
    fun onQrCodeClick(hash: String, name: String)
  }
}
