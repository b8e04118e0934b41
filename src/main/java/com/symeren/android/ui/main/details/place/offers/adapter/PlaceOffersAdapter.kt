/*
 * Backs a RecyclerView with one mutable list holding an optional header item and the place's
 * offers, and lets a delegates manager pick the view type, create holders and bind each position.
 * The header and offer delegates are registered once in init. Public methods change the list in
 * place and then send the RecyclerView notification each one uses. Offers are located by scanning
 * for the first Offer whose rating equals the given id. A method that finds none leaves the list
 * and the view untouched.
 */
package com.symeren.android.ui.main.details.place.offers.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.notices.NoticeMarker
import com.symeren.android.model.notices.TimeOfDay
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback

class PlaceOffersAdapter(
    context: Context,
    offerDelegateCallback: FeedAdapterFullCallback,
    interactorListener: ActionInteractor.RequestListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegates = AdapterDelegatesManager<List<NoticeMarker>>()
    /**
     * The same list is passed to every delegate call. Once setHeader has added a header, that
     * header sits at position 0.
     */
    val items = mutableListOf<NoticeMarker>()

    init {
        delegates.addDelegate(PlaceOffersHeaderAdapter(context))
        delegates.addDelegate(PlaceOfferDelegate(context, offerDelegateCallback, interactorListener))
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = delegates.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegates.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(items, position, holder)
    }

    private fun addHeader(item: NoticeMarker) {
        // Inserting at 0 shifts every offer down by one position.
        items.add(0, item)
        notifyItemInserted(0)
    }

    private fun replaceOffers(list: List<NoticeMarker>) {
        // Only Offer instances are removed, so the header survives. For example, [header, o1, o2]
        // with [o3] becomes [header, o3], followed by a full rebind.
        items.removeAll(items.filterIsInstance<Offer>())
        items.addAll(list)
        notifyDataSetChanged()
    }

    private fun appendOffers(list: List<NoticeMarker>) {
        // The inserted range starts at the old size. For example, 5 items plus 3 notifies
        // positions 5 to 7.
        val currentSize = items.size
        items.addAll(list)
        notifyItemRangeInserted(currentSize, list.size)
    }

    private fun updateItem(item: NoticeMarker) {
        // indexOf relies on item already being in the list.
        val index = items.indexOf(item)
        items[index] = item
        notifyItemChanged(index)
    }

    fun updateLikeCount(resourceId: Int, type: ChangeType) {
        val offer = items
                .filterIsInstance<Offer>()
                .firstOrNull { it.rating == resourceId }
        if (offer != null) {
            // ADDED raises likeCount by one, and any other ChangeType lowers it by one.
            offer.likeCount = if (type == ChangeType.ADDED) offer.likeCount + 1 else offer.likeCount - 1
            val index = items.indexOf(offer)
            notifyItemChanged(index)
        }
    }

    fun updateOfferStatus(resourceId: Int, isHotOrLive: Boolean, isLiked: Boolean) {
        val offer = items
                .filterIsInstance<Offer>()
                .firstOrNull { it.rating == resourceId }
        if (offer != null) {
            // Both the followed and the liked flag take isLiked. commentCount moves by one only
            // when isHotOrLive is false.
            offer.setFollowed(isLiked)
            offer.setLiked(isLiked)
            if (!isHotOrLive) {
                offer.commentCount = if (isLiked) offer.commentCount + 1 else offer.commentCount - 1
            }
            val index = items.indexOf(offer)
            notifyItemChanged(index)
        }
    }

    fun updateOffer(offer: Offer) {
        val existingOffer = items
                .filterIsInstance<Offer>()
                .firstOrNull { it.rating == offer.rawId }
        if (existingOffer != null) {
            existingOffer.name = offer.name
            existingOffer.likesCountRaw = offer.likesTotal
            existingOffer.likedState = offer.isLiked
            // localLikedState is read from existingOffer.isLiked after likedState has been
            // assigned.
            existingOffer.localLikedState = existingOffer.isLiked
            existingOffer.hash = offer.hash
            existingOffer.commentsCountRaw = offer.commentsTotal
            val index = items.indexOf(existingOffer)
            notifyItemChanged(index)
        }
    }

    /**
     * A header is recognised as a TimeOfDay item; when one exists the passed header takes its place
     * and is bound again.
     */
    fun setHeader(placeOffersHeader: NoticeMarker) {
        val headerItem = items.filterIsInstance<TimeOfDay>().firstOrNull()
        if (headerItem == null) {
            addHeader(placeOffersHeader)
        } else {
            // An existing header is replaced in place by the new one
            items[items.indexOf(headerItem)] = placeOffersHeader; updateItem(placeOffersHeader)
        }
    }

    fun setOffers(list: List<NoticeMarker>, clear: Boolean) {
        // clear replaces the current offers. Otherwise the page is appended.
        if (clear) replaceOffers(list) else appendOffers(list)
    }

    fun removeOffer(resourceId: Int) {
        val offer = items
                .filterIsInstance<Offer>()
                .firstOrNull { it.rating == resourceId }
        if (offer != null) {
            // The index is taken before removal so notifyItemRemoved gets the offer's old
            // position.
            val index = items.indexOf(offer)
            items.remove(offer)
            notifyItemRemoved(index)
        }
    }

}
