/*
 * Builds and fills the rows of the ticket search list for the adapter's delegates manager. It
 * claims every position, inflates one row layout and binds a TicketSummary's name, logo, schedule,
 * expiry time, price and ticket count into it. A tap on a row sends the ticket's code to the
 * callback. The formatter, calendar and fonts supplied by the adapter are shared by every view
 * holder, because the holder is an inner class.
 */
package com.symeren.android.ui.main.wallet.search.tickets.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat
import java.util.Calendar
import org.jetbrains.anko.onClick

class TicketsSearchDelegate(val context: Context,
                            val callback: TicketsSearchCallback,
                            val timeFormat: SimpleDateFormat,
                            val calendar: Calendar,
                            val regularFont: Typeface,
                            val mediumFont: Typeface) : AdapterDelegate<List<TicketSummary>> {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.list_item_wallet_tickets_search)
        return TicketViewHolder(view)
    }

    /**
     * The cast assumes the holder came from this delegate's onCreateViewHolder, and payloads are
     * ignored, so each bind redraws the whole row.
     */
    override fun onBindViewHolder(items: List<TicketSummary>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        (holder as TicketViewHolder).bind(items[position])
    }

    /**
     * Returns true for every position, so this delegate accepts each item regardless of its
     * contents.
     */
    override fun isForViewType(items: List<TicketSummary>, position: Int): Boolean = true

    /**
     * Inner, so bind can reach the enclosing delegate's context, formatter, calendar, fonts and
     * callback, while the view lookups run once when the holder is created.
     */
    private inner class TicketViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvName = view.findViewById<TypefaceTextView>(R.id.item_wallet_tickets_search_tv_name)
        private val ivLogo = view.findViewById<SimpleDraweeView>(R.id.item_wallet_tickets_search_iv_logo)
        private val tvSchedule = view.findViewById<TypefaceTextView>(R.id.item_wallet_tickets_search_tv_schedule)
        private val tvCategory = view.findViewById<TypefaceTextView>(R.id.item_wallet_tickets_search_tv_category)
        private val tvPrice = view.findViewById<TypefaceTextView>(R.id.item_wallet_tickets_search_tv_price)
        private val tvNumberOfTickets = view.findViewById<TypefaceTextView>(
                R.id.item_wallet_tickets_search_tv_number_of_tickets)

        fun bind(ticketSummary: TicketSummary) {
            tvName.text = ticketSummary.event.name
            // The image address is the fixed base string with the place's logoUrl appended exactly
            // as stored, with no separator added.
            ivLogo.setImageURI("https://media.example/" + ticketSummary.place.logoUrl)
            // The same calendar and formatter instances are reused for every row bound.
            tvSchedule.text = ticketSummary.event.formatScheduleTime(context, timeFormat, calendar)
            // The category view is filled with the ticket's expiry time.
            tvCategory.text = ticketSummary.shortTicketInfo.expiryTime
            tvPrice.text = ticketSummary.buildPriceSpan(context, regularFont, mediumFont)
            tvNumberOfTickets.text = ticketSummary.buildTicketsSpan(context, regularFont, mediumFont)

            // The listener is replaced on every bind, so a recycled row reports the code of the
            // ticket it now shows.
            itemView.onClick {
                callback.onItemClick(ticketSummary.shortTicketInfo.code)
            }
        }
    }

    interface TicketsSearchCallback {
        fun onItemClick(code: Int)
    }
}
