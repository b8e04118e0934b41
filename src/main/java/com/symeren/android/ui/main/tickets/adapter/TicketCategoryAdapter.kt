/*
 * Fills a RecyclerView with EventDetails rows. View type lookup, holder creation and binding all
 * go to a delegates manager holding a single TicketCategoryDelegate built from the constructor
 * arguments. setItems replaces the list and redraws everything.
 */
package com.symeren.android.ui.main.tickets.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.view.animation.Animation
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.wallet.ticket.EventDetails
import java.text.SimpleDateFormat

class TicketCategoryAdapter(context: Context,
                            boldFont: Typeface,
                            inAnim: Animation,
                            outAnim: Animation,
                            timeFormat: SimpleDateFormat,
                            ticketCategoryAdapterDelegateCallback: TicketCategoryDelegate.CountChangeCallback):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<EventDetails>()
    /**
     * Gets the whole list plus a position on each call, not a single item.
     */
    private val delegatesManager = AdapterDelegatesManager<List<EventDetails>>()

    init {
        delegatesManager.addDelegate(TicketCategoryDelegate(context, boldFont, inAnim, outAnim,
                timeFormat, ticketCategoryAdapterDelegateCallback))
    }

    override fun getItemCount(): Int = items.size

    /**
     * The only registered delegate accepts every position, so all rows share one type.
     */
    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    /**
     * Copies the elements but not the caller's list object. The EventDetails objects themselves
     * are shared, so count changes made by the delegate show on the caller's objects. No diff is
     * computed, so every row is rebound.
     */
    fun setItems(list: List<EventDetails>) {
        items.clear()
        items += list
        notifyDataSetChanged()
    }
}
