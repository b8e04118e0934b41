/*
 * Feeds a RecyclerView from one mutable list of balance entries. View type, creation and binding
 * go to a delegate manager that holds a header delegate and an offer delegate. setItems replaces
 * the whole list and redraws every row, while updateOffer patches one matching offer in place and
 * redraws only its row. The list is public and is passed to every delegate call, so any outside
 * change to it needs a matching notify call.
 */
package com.symeren.android.ui.main.wallet.offers.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.wallet.balance.BalanceEntry

class WalletOffersAdapter(context: Context, walletOffersBodyDelegateCallback: WalletOffersBodyDelegate.WalletOffersBodyCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private val delegatesManager: AdapterDelegatesManager<List<BalanceEntry>> = AdapterDelegatesManager<List<BalanceEntry>>()
  val items: MutableList<BalanceEntry> = mutableListOf()

  init {
    delegatesManager.addDelegate(WalletHeaderDelegate())
        .addDelegate(WalletOffersBodyDelegate(context, walletOffersBodyDelegateCallback))
  }

  override fun getItemCount(): Int = items.size

  override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(items, position)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = delegatesManager.onCreateViewHolder(parent, viewType)

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = delegatesManager.onBindViewHolder(items, position, holder)

  /**
   * Copies the name, like count and state, hash and comment count onto the first matching entry
   * instead of replacing it. With no match, nothing changes and no row is redrawn.
   */
  fun updateOffer(offer: Offer) {
    val offerToUpdate: Offer? = items
        .filter { it is Offer }
        .find {
          offer.rating == (it as Offer).rawId
        } as Offer?
    offerToUpdate?.let {
      it.name = offer.name
      it.likesCountRaw = offer.likesTotal
      it.likedState = offer.isLiked
      it.hash = offer.hash
      it.commentsCountRaw = offer.commentsTotal
      notifyItemChanged(items.indexOf(it))
    }
  }

  fun setItems(items: List<BalanceEntry>) {
    this.items.clear()
    this.items.addAll(items)
    notifyDataSetChanged()
  }
}
