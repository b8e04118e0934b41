/*
 * Renders header rows of the wallet list. isForViewType claims a position when its entry is the
 * header type, onCreateViewHolder inflates the header layout, and the holder writes that entry's
 * title. bind casts without checking, so it must only receive positions for which isForViewType
 * returned true.
 */
package com.symeren.android.ui.main.wallet.offers.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.wallet.balance.BalanceEntry
import com.symeren.android.model.wallet.balance.AlertItem as OfferHeader
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class WalletHeaderDelegate : AdapterDelegate<List<BalanceEntry>> {

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
      HeaderViewHolder(parent.inflate(R.layout.list_item_wallet_header, attachToRoot = false))

  /**
   * Payloads are ignored, so every bind, even a partial one, sets the full title again.
   */
  override fun onBindViewHolder(items: List<BalanceEntry>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
    (holder as HeaderViewHolder).bind(items, position)
  }

  override fun isForViewType(items: List<BalanceEntry>, position: Int): Boolean = items.get(position) is OfferHeader

  inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById(R.id.item_wallet_header_tv) as TypefaceTextView

    fun bind(items: List<BalanceEntry>, position: Int) {
      val offer = items[position] as OfferHeader
      tvTitle.text = offer.title
    }
  }
}
