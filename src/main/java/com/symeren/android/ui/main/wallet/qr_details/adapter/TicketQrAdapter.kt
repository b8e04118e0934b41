/*
 * Shows a list of tickets as QR cards in a RecyclerView. View-type lookup, holder creation and
 * binding all go to a delegates manager that holds one TicketQrDelegate. setTickets diffs the
 * current list against a new one with TicketDiffCallback and then replaces the backing list.
 * markTicketUsed changes one ticket's status in place and refreshes only that row.
 */
package com.symeren.android.ui.main.wallet.qr_details.adapter

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.wallet.ticket.Ticket
import com.symeren.android.model.wallet.ticket.TicketStatus

class TicketQrAdapter(qrDetailsDelegateCallback: TicketQrDelegate.QrDetailsCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = tickets.size

    override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(tickets, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegatesManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(tickets, position, holder)
    }

    /**
     * Rows are matched by ticket id and their contents compared with equals, so a ticket that
     * keeps its id but has changed fields is redrawn rather than removed and inserted.
     */
    private class TicketDiffCallback(private val oldList: List<Ticket>,
                                     private val newList: List<Ticket>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            return oldList[oldPosition].id == newList[newPosition].id
        }

        override fun getNewListSize(): Int = newList.size

        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            return oldList[oldPosition] == newList[newPosition]
        }
    }

    fun setTickets(list: List<Ticket>) {
        val diffResult = DiffUtil.calculateDiff(TicketDiffCallback(tickets, list))
        diffResult.dispatchUpdatesTo(this)
        tickets.clear()
        tickets.addAll(list)
    }

    private val tickets = mutableListOf<Ticket>()
    private val delegatesManager = AdapterDelegatesManager<List<Ticket>>()

    /**
     * Init blocks and property initializers run in declaration order, so tickets and
     * delegatesManager already exist when the delegate is registered here.
     */
    init {
        delegatesManager.addDelegate(TicketQrDelegate(qrDetailsDelegateCallback))
    }

    /**
     * first throws NoSuchElementException when no ticket has the given id. With ids [3, 7],
     * markTicketUsed(7) sets that ticket to USED, refreshes position 1 and returns its event name.
     */
    fun markTicketUsed(ticketId: Int) : String {
        val usedTicket = tickets.first { it.id == ticketId }
        usedTicket.status = TicketStatus.USED
        notifyItemChanged(tickets.indexOf(usedTicket))
        return usedTicket.eventName
    }
}
