/*
 * Keeps the offers shown in a RecyclerView and passes view-type lookup, view creation and binding
 * to an AdapterDelegatesManager whose only registered delegate is OfferAdapterDelegate. The
 * adapter owns the mutable offers list. Each mutator changes that list first and then issues the
 * matching notify call, so the delegate binds against the current contents.
 */
package com.symeren.android.ui.main.explore.offers.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.wallet.balance.BalanceEntry
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback

class OffersAdapter(context: Context, exploreOffersDelegateCallback: FeedAdapterFullCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Typed as BalanceEntry so the delegate manager, which works on List<BalanceEntry>, can use it
     * directly.
     */
    private val offers = mutableListOf<BalanceEntry>()
    private val delegateManager = AdapterDelegatesManager<List<BalanceEntry>>()

    init {
        delegateManager.addDelegate(OfferAdapterDelegate(context, exploreOffersDelegateCallback))
    }

    override fun getItemCount(): Int {
        return offers.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegateManager.getItemViewType(offers, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegateManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(offers, position, holder)
    }

    fun setOffers(feeds: List<Offer>) {
        offers.clear()
        offers.addAll(feeds)
        notifyDataSetChanged()
    }

    /**
     * The start index is read from the field before adding. For example, with 10 items and 5
     * appended, positions 10 to 14 are reported as inserted.
     */
    fun appendOffers(offers: List<Offer>) {
        val defaultPosition = this.offers.size
        this.offers.addAll(offers)

        notifyItemRangeInserted(defaultPosition, offers.size)
    }

    /**
     * Compares the incoming id with each entry's rawId and copies the fields onto the first match
     * in place. Only that index is notified; an offer with no match is ignored.
     */
    fun updateOffer(offer: Offer) {
        val listItem: Offer? = (offers.filterIsInstance<Offer>().firstOrNull { offer.id == it.rawId })
        listItem?.apply {
            name = offer.name
            likesCount = offer.likesCount
            likedState = offer.isLiked
            hash = offer.hash
            commentsCount = offer.commentsCount
            notifyItemChanged(offers.indexOf(this))
        }
    }

    /**
     * The index is read before removal because notifyItemRemoved needs the position the item held.
     * An unknown id changes nothing.
     */
    fun removeOffer(resourceId: Int) {
        val listItem: Offer? = offers.filterIsInstance<Offer>().firstOrNull { it.id == resourceId }
        if (listItem != null) {
            val index = offers.indexOf(listItem)
            offers.remove(listItem)
            notifyItemRemoved(index)
        }
    }
}
