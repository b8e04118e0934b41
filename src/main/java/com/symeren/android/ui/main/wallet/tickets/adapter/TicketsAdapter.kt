/*
 * Backs the wallet tickets list with one mutable list of TicketInfo rows and routes view type,
 * holder creation and binding to a delegate manager. The manager holds a header delegate for
 * TicketTitle rows and a ticket delegate for TicketSummary rows. setItems replaces the whole list,
 * and updateTicketPack patches a single row in place.
 */
package com.symeren.android.ui.main.wallet.tickets.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.wallet.ticket.TicketInfo
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.ui.widget.typeface.TypefacePath
import java.util.ArrayList

class TicketsAdapter(context: Context, walletTicketsCallback: TicketAdapterDelegate.TicketCallback) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegateManager = AdapterDelegatesManager<ArrayList<TicketInfo>>()

    /**
     * The adapter owns this list; the delegates only read it by position.
     */
    private val items = ArrayList<TicketInfo>()

    init {
        // Loaded once per adapter and shared by every ticket row for the bold count line.
        val boldFont = Typeface.createFromAsset(context.assets, TypefacePath.ROBOTO_BOLD.path)
        delegateManager.addDelegate(WalletHeaderDelegate())
                .addDelegate(TicketAdapterDelegate(context, walletTicketsCallback, boldFont))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(i: Int): Int {
        return delegateManager.getItemViewType(items, i)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegateManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(items, position, holder)
    }

    fun updateTicketPack(ticketPack: TicketSummary) {
        // Matches on the ticket code. If no row has that code, nothing changes and no notification
        // is sent.
        items.filterIsInstance<TicketSummary>()
                .firstOrNull { it.shortTicketInfo.code ==
                        ticketPack.shortTicketInfo.code }
                ?.let { currentPack ->
                    currentPack.event.ticketButtonStatus = ticketPack.event.ticketButtonStatus
                    currentPack.shortTicketInfo.quantity = ticketPack.shortTicketInfo.quantity
                    notifyItemChanged(items.indexOf(currentPack))
                }
    }

    fun setItems(feedList: List<TicketInfo>) {
        // The list is cleared and refilled rather than replaced, so the delegates keep reading the
        // same list instance.
        items.clear()
        items.addAll(feedList)

        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself. Changes made through it alter what the adapter shows
     * without any notify call.
     */
    fun getItems() = items as ArrayList<TicketInfo>

}
