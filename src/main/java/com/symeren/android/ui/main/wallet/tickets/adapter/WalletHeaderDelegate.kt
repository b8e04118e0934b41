/*
 * Shows the title rows of the wallet list. The shared delegate manager sends it every position
 * whose item is a TicketTitle and binds that item's code as the header text.
 */
package com.symeren.android.ui.main.wallet.tickets.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.wallet.ticket.TicketInfo
import com.symeren.android.model.wallet.ticket.TicketTitle
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class WalletHeaderDelegate : AdapterDelegate<ArrayList<TicketInfo>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return HeaderViewHolder(parent.inflate(R.layout.list_item_wallet_header))
    }

    override fun onBindViewHolder(items: ArrayList<TicketInfo>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as HeaderViewHolder).bindItem(items[position])
    }

    override fun isForViewType(items: ArrayList<TicketInfo>, position: Int): Boolean {
        // TicketTitle rows belong here; TicketSummary rows go to TicketAdapterDelegate.
        return items[position] is TicketTitle
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvTitle =
                itemView.findViewById<TypefaceTextView>(R.id.item_wallet_header_tv)

        fun bindItem(item: TicketInfo) {
            // The header text is the item's code field; no other field of the item is used.
            tvTitle.text = item.code
        }
    }
}
