/*
 * Shows a list of ticket summaries by handing view type lookup, holder creation and binding to a
 * delegates manager. The manager holds the one delegate that is registered in init. The time
 * format, calendar and both fonts are built once there and passed to that delegate, so every row
 * reuses them. setTickets replaces the whole list, and appendTickets adds to its end.
 */
package com.symeren.android.ui.main.wallet.search.tickets.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.ui.widget.typeface.TypefacePath
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TicketsSearchAdapter(context: Context, ticketsSearchCallback: TicketsSearchDelegate.TicketsSearchCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The list is owned here and handed to the delegates manager on every type, create and bind
     * call, and only setTickets and appendTickets change it.
     */
    private val tickets: MutableList<TicketSummary> = mutableListOf()
    private val delegatesManager = AdapterDelegatesManager<List<TicketSummary>>()

    override fun getItemCount(): Int = tickets.size

    override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(tickets, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = delegatesManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(tickets, position, holder)
    }

    /**
     * Loading typefaces from assets is done once per adapter rather than on every bind.
     */
    init {
        val locale = Locale.getDefault()
        val timeFormat = SimpleDateFormat("HH:mm", locale)
        val regularFont = Typeface.createFromAsset(context.assets, TypefacePath.ROBOTO_REGULAR.path)
        val mediumFont = Typeface.createFromAsset(context.assets, TypefacePath.ROBOTO_MEDIUM.path)
        val calendar = Calendar.getInstance()

        delegatesManager.addDelegate(TicketsSearchDelegate(context, ticketsSearchCallback, timeFormat, calendar, regularFont, mediumFont))
    }

    /**
     * The contents are replaced wholesale, so a full data-set change is reported instead of item
     * ranges.
     */
    fun setTickets(newTickets: List<TicketSummary>) {
        tickets.clear()
        tickets.addAll(newTickets)
        notifyDataSetChanged()
    }

    fun appendTickets(newTickets: List<TicketSummary>) {
        // The size must be read before addAll: with 20 tickets and 10 appended, rows 20 to 29 are
        // reported as inserted, and an empty list reports a zero-length range.
        val previousSize = tickets.size
        tickets.addAll(newTickets)
        notifyItemRangeInserted(previousSize, newTickets.size)
    }
}
