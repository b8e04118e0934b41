/*
 * A RecyclerView adapter over its own list of Venue items: setEvents replaces the whole list and
 * redraws it, and each row shows a venue's name, address and image. Taps go out through
 * EventClickListener with the venue's venueId.
 */
package com.symeren.android.ui.main.map.events

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.model.location.Venue
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

/**
 * The events of the selected pin or cluster, under the events map. A tap gives the event's id to the listener.
 */
class MapEventAdapter(private val listener: EventClickListener) : RecyclerView.Adapter<MapEventAdapter.EventViewHolder>() {

    /**
     * Owned by the adapter; setEvents copies the given items in, so later changes to the caller's
     * list show only after the next call.
     */
    private val events = mutableListOf<Venue>()

    interface EventClickListener {
        fun onEventClick(id: Int)
    }

    fun setEvents(list: List<Venue>) {
        events.clear()
        events.addAll(list)
        // The whole list is redrawn at once, with no per-item change animations.
        notifyDataSetChanged()
    }

    override fun getItemCount() = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        return EventViewHolder(parent.inflate(R.layout.list_item_map_event))
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(events[position])
    }

    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvName = itemView.findViewById<TypefaceTextView>(R.id.item_map_event_tv_name)
        private val tvAddress = itemView.findViewById<TypefaceTextView>(R.id.item_map_event_tv_address)
        private val image = itemView.findViewById<SimpleDraweeView>(R.id.item_map_event_iv)

        fun bind(event: Venue) {
            tvName.text = event.name
            tvAddress.text = event.address
            image.setImageURI(event.imageUrl)
            // Set again on every bind, so a recycled holder reports the event it shows now, not an
            // earlier one.
            itemView.onClick { listener.onEventClick(event.venueId) }
        }
    }
}
