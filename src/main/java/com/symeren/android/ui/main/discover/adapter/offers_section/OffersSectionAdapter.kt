/*
 * Shows offer cards in a nested horizontal list. The adapter keeps its own list, which setItems
 * replaces wholesale. updateOffer patches one offer, found by rawId, in place and redraws only
 * that row. OfferViewHolder.bind fills the card from an Offer and sends every tap to the
 * FeedAdapterFullCallback: the logo and place name go to onItemClick, the card to onItemLongClick,
 * the QR button to onItemMenuClick or onLinkClick, and the more icon to onItemAction.
 */
package com.symeren.android.ui.main.discover.adapter.offers_section

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import org.jetbrains.anko.onClick

class OffersSectionAdapter(private val callback: FeedAdapterFullCallback) : RecyclerView.Adapter<OffersSectionAdapter.OfferViewHolder>() {
  /**
   * Every entry must be an Offer. onBindViewHolder and findOfferById cast each one with as, so any
   * other ModelMarker throws ClassCastException.
   */
  private val items: MutableList<ModelMarker> = mutableListOf()

  override fun getItemCount(): Int = items.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder
    = OfferViewHolder(parent.inflate(R.layout.list_item_discover_offer), callback)

  override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
    items[position].let{ holder.bind(it as Offer) }
  }

  fun updateOffer(changedOffer: Offer) {
    findOfferById(changedOffer.rawId)?.let {
      // The index is read before the fields change, and notifyItemChanged then redraws just that
      // row. When no offer has the id, nothing happens.
      val itemIndex = items.indexOf(it)
      it.name = changedOffer.name
      it.likesCountRaw = changedOffer.likesTotal
      it.likedState = changedOffer.isLiked
      it.isLocalLiked = it.isLiked
      it.hash = changedOffer.hash

      it.commentsCountRaw = changedOffer.commentsTotal
      notifyItemChanged(itemIndex)
    }
  }

  fun setItems(data: List<ModelMarker>) {
    // Clearing and refilling copies the entries, so later changes to the caller's list do not
    // shift this adapter. notifyDataSetChanged redraws every row.
    items.clear()
    items.addAll(data)
    this.notifyDataSetChanged()
  }

  fun findOfferById(id: Int): Offer? {
    // Returns the first offer with that rawId, or null for a miss or an empty list.
    return items.firstOrNull{ (it as Offer).rawId == id } as? Offer
  }
  class OfferViewHolder(itemView: View, private val callback: FeedAdapterFullCallback) : RecyclerView.ViewHolder(itemView) {
    /**
     * The same listener goes on both the logo and the place name.
     */
    private fun setClickListeners(listener: (View) -> Unit) {
      with(itemView) {
        findViewById<SimpleDraweeView>(R.id.item_discover_offer_event_iv_logo).setOnClickListener(listener)
        findViewById<TypefaceTextView>(R.id.item_discover_offer_event_tv_place_name).setOnClickListener(listener)
      }
    }

    fun bind(offer: Offer) {
      with(itemView) {
        findViewById<TypefaceTextView>(R.id.item_discover_offer_event_tv_place_name).text = offer.place?.name
        findViewById<TypefaceTextView>(R.id.item_discover_offer_event_tv_event_name).text = offer.name
        findViewById<SimpleDraweeView>(R.id.item_discover_offer_event_iv_cover).loadImage("https://media.example/${offer.coverUrl}")
        val logo = findViewById<SimpleDraweeView>(R.id.item_discover_offer_event_iv_logo)
        val logoUrl = offer.place?.logoUrl
        // When place or logoUrl is null, the image is cleared, so a recycled holder does not keep
        // the last offer's logo.
        if (logoUrl != null) logo.loadImage("https://media.example/$logoUrl") else logo.setImageURI(null as String?)
        findViewById<ImageView>(R.id.item_discover_offer_event_iv_more).visibility = View.VISIBLE
        // An empty deal hides the deal text and makes the schedule bar transparent. A non-empty
        // deal shows both with the gradient background.
        val isDealAbsent: Boolean = offer.deal.isEmpty()
        val isHashAbsent: Boolean = offer.hash.isEmpty()
        with(findViewById<LinearLayout>(R.id.item_discover_offer_ll_schedule)) {
          setBackgroundResource(if (isDealAbsent) android.R.color.transparent else R.drawable.bg_btn_gradient_active)
        }
        with(findViewById<TypefaceTextView>(R.id.item_discover_offer_tv_deal)) {
          visibility = if (isDealAbsent) View.GONE else View.VISIBLE
        }
        if(!isDealAbsent) {
          with(findViewById<TypefaceTextView>(R.id.item_discover_offer_tv_deal)) {
            text = offer.deal
          }
        }
        with(findViewById<TypefaceTextView>(R.id.item_discover_offer_tv_event_schedule)) {
          text = offer.schedule
        }
        setClickListeners {
          // When place or businessKey is null, 0 is passed.
          callback.onItemClick(offer.place?.businessKey ?:0)
        }
        // A plain tap on the whole card calls onItemLongClick with rawId.
        onClick{
          callback.onItemLongClick(offer.rawId)
        }
        // A closed offer shows text_closed whatever its hash. An open offer with no hash shows
        // text_get_offer, and one with a hash shows text_show_qr.
        val barText:String = when{
          !offer.isOpen->this.context.getString(R.string.text_closed)
          isHashAbsent->this.context.getString(R.string.text_get_offer)
          else->this.context.getString(R.string.text_show_qr)
        }
        // The button is disabled for closed offers, so its click handler only acts on open ones.
        findViewById<TypefaceButton>(R.id.item_discover_offer_btn_get_qr_code).isEnabled = offer.isOpen

        findViewById<TypefaceButton>(R.id.item_discover_offer_btn_get_qr_code).text = barText
        findViewById<TypefaceButton>(R.id.item_discover_offer_btn_get_qr_code).onClick {
          // With no hash, the offer goes to onItemMenuClick by rawId. Otherwise the hash and name
          // go to onLinkClick.
          if (isHashAbsent) {
            callback.onItemMenuClick(offer.rawId)
          } else {
            callback.onLinkClick(offer.hash, offer.name)
          }
        }
        with(findViewById<ImageView>(R.id.item_discover_offer_event_iv_more)) {
          onClick {
            // The type string is the OFFER enum name in lower case.
            callback.onItemAction(offer.rawId, ResourceType.OFFER.name.toLowerCase(), offer.shareUrl)
          }
        }
        // A price of 0 shows text_free, and any other value shows the number as it is.
        findViewById<TypefaceTextView>(R.id.item_discover_offer_tv_price).text = if (offer.price == 0) this.context.getString(R.string.text_free) else offer.price.toString()
      }
    }
  }
}
