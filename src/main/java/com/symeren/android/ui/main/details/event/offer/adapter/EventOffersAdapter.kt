/*
 * RecyclerView adapter that keeps one mutable list of event markers, which can be a header
 * (EventRange) or Offer items. View types, holder creation and binding are all passed to a
 * delegates manager holding a header delegate and an offer delegate. The public update methods
 * find an item, change it in place or change the list, and then send the narrowest matching notify
 * call. When no matching offer is found, each offer update returns without changing anything.
 */
package com.symeren.android.ui.main.details.event.offer.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.event.EventMarker
import com.symeren.android.model.event.EventRange
import com.symeren.android.model.feed.Offer
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback

class EventOffersAdapter(context: Context, offerDelegateCallback: FeedAdapterFullCallback,
                         interactorListener: ActionInteractor.RequestListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegateManager = AdapterDelegatesManager<List<EventMarker>>()

    /**
     * A position in this list is also the adapter position, so the index used in each notify call
     * comes from this list.
     */
    private val offers : MutableList<EventMarker> = java.util.ArrayList()

    init {
        delegateManager
                .addDelegate(BonusDetailsHeaderAdapter(context))
                .addDelegate(OfferAdapter(context, offerDelegateCallback, interactorListener))
    }


    override fun getItemCount(): Int = offers.size

    override fun getItemViewType(position: Int): Int =
            delegateManager.getItemViewType(offers, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegateManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(offers, position, holder)
    }

    // Replaces only the offers; header items stay in the list.
    private fun replaceOffers(newOffers: List<EventMarker>) {
        // Only Offer items are removed, so a header stays at the front and the new items are added
        // after it.
        offers.removeAll(offers.filterIsInstance<Offer>())
        offers.addAll(newOffers)
        notifyDataSetChanged()
    }

    private fun prependOffer(item : EventMarker) {
        offers.add(0, item)
        notifyItemInserted(0)
    }

    private fun appendOffers(newOffers: List<EventMarker>) {
        val oldSize = offers.size
        offers.addAll(newOffers)
        // The range starts at the old size. For example, 10 items plus 5 new ones gives an insert
        // at 10 with a count of 5.
        notifyItemRangeInserted(oldSize, newOffers.size)
    }

    private fun replaceItem(oldItem : EventMarker, item : EventMarker) {
        // The position is found with equals, so oldItem must already be in the list.
        val position = offers.indexOf(oldItem)
        offers[position] = item
        notifyItemChanged(position)
    }

    private fun findOffer(id: Int?) : Offer? =
            offers.filterIsInstance<Offer>().find { it.rating == id }

    fun updateOfferCount(id: Int, changeType: ChangeType) {
        val offer = findOffer(id) ?: return
        // ADDED raises the count by one, and any other change type lowers it. For example, 5
        // becomes 6 or 4.
        offer.likeCount = if (changeType == ChangeType.ADDED)
            offer.likeCount.plus(1) else offer.likeCount.minus(1)
        notifyItemChanged(offers.indexOf(offer))
    }

    fun updateOfferState(id: Int, skipCount : Boolean, active: Boolean) {
        val offer = findOffer(id) ?: return
        // Both the followed and liked flags take the same value.
        offer.setFollowed(active)
        offer.setLiked(active)
        if (!skipCount) {
            // The comment count moves up when active and down otherwise, unless skipCount is set.
            offer.commentCount = if (active)
                offer.commentCount.plus(1) else offer.commentCount.minus(1)
        }
        notifyItemChanged(offers.indexOf(offer))
    }

    // Inserts the header at the top if none is shown yet, otherwise refreshes the shown one.
    fun updateHeader(eventOffersHeader : EventMarker) {
        if (eventOffersHeader is EventRange) {
            // The header found here comes from the list itself, so the replaceItem call below
            // always finds its position.
            val headerFromAdapter = offers.filterIsInstance<EventRange>().firstOrNull()
            if (headerFromAdapter == null) {
                prependOffer(eventOffersHeader)
            } else {
                replaceItem(headerFromAdapter, eventOffersHeader)
            }
        }
    }

    fun updateOffer(offer: Offer) {
        val offerFromAdapter = findOffer(offer.id) ?: return
        offerFromAdapter.name = offer.name
        offerFromAdapter.likesCountRaw = offer.likesTotal
        offerFromAdapter.likedState = offer.isLiked
        // This value is read from the adapter's own item after likedState has been set on it.
        offerFromAdapter.localLikedState = offerFromAdapter.isLiked
        offerFromAdapter.hash = offer.hash
        offerFromAdapter.commentsCountRaw = offer.commentsTotal
        notifyItemChanged(offers.indexOf(offerFromAdapter))
    }

    /**
     * A first page replaces the current offers and keeps the header. Any later page is added to
     * the end.
     */
    fun setOffers(offersList: List<EventMarker>, isFirstPage: Boolean) {
        if (isFirstPage) {
            replaceOffers(offersList)
        } else {
            appendOffers(offersList)
        }
    }

    fun removeOffer(id : Int) {
        val offer = findOffer(id) ?: return
        // The index is taken before the removal, so notifyItemRemoved receives the old position.
        val index = offers.indexOf(offer)
        offers.remove(offer)
        notifyItemRemoved(index)
    }

    /**
     * This returns the adapter's own list, not a copy. Changing it directly sends no notify call.
     */
    fun getOffers() = offers



}
