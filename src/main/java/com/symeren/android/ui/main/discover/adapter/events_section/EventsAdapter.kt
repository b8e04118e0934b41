/*
 * Feeds a RecyclerView with event cards for the discover section. The adapter keeps its own list
 * of feed entries and creates one EventViewHolder per row, passing it the shared callback, request
 * listener, time format and calendar. Callers replace the whole list with setEvents, or patch one
 * entry by itemId through updateEvent or updateTicketStatus. Those two change the stored object
 * and redraw only that row. The holder fills the card views, routes taps to FeedAdapterCallback
 * and sends like state as CachedResourceRequest objects through the RequestListener.
 */
package com.symeren.android.ui.main.discover.adapter.events_section

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.feed.FeedEvent as Event
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.main.feed.adapter.FeedAdapterCallback
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import kotlinx.android.synthetic.main.list_item_discover_event.view.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat
import java.util.Calendar

class EventsAdapter(
        private val callback: FeedAdapterCallback,
        private val requestListener: RequestListener,
        private val timeFormat: SimpleDateFormat,
        private val calendar: Calendar
) : RecyclerView.Adapter<EventsAdapter.EventViewHolder>() {

    /**
     * Typed as ModelMarker, but every entry must be a FeedEvent, because binding casts the entry
     * at each position and the lookup casts every entry it scans.
     */
    private val events: MutableList<ModelMarker> = mutableListOf()

    override fun getItemCount(): Int = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder =
            EventViewHolder(parent.inflate(R.layout.list_item_discover_event), callback, requestListener, timeFormat, calendar)

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(events[position] as Event)
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * reach it, then redraws every row; an empty list clears the section.
     */
    fun setEvents(data: List<ModelMarker>) {
        this.events.clear()
        this.events.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Patches the stored event in place instead of swapping the object. It copies the name, like
     * and view counts, like and dislike flags and ticket status from the changed one, then rebinds
     * only that row. An id not in the list does nothing, and with duplicate ids only the first
     * match is updated.
     */
    fun updateEvent(changedEvent: Event) {
        val event = findEventById(changedEvent.itemId)
        if (event != null) {
            val indexOf = this.events.indexOf(event)
            event.name = changedEvent.name
            event.likeCountRaw = changedEvent.likeTotal
            event.dislikedFlag = changedEvent.isDisliked
            event.likedFlag = changedEvent.isLiked
            event.ticketButtonStatus = changedEvent.ticketButtonStatus
            event.viewCountRaw = changedEvent.viewCountRaw
            notifyItemChanged(indexOf)
        }
    }

    /**
     * Same in-place patch as updateEvent, limited to the ticket status; unknown ids are ignored.
     */
    fun updateTicketStatus(id: Int, ticketButtonStatus: TicketButtonStatus) {
        val event = findEventById(id)
        if (event != null) {
            event.ticketButtonStatus = ticketButtonStatus
            notifyItemChanged(this.events.indexOf(event))
        }
    }

    /**
     * Returns the first entry whose itemId matches, or null when none does.
     */
    fun findEventById(id: Int): Event? =
            events.firstOrNull { (it as Event).itemId == id } as? Event


    class EventViewHolder(
            itemView: View,
            private val eventCallback: FeedAdapterCallback,
            private val eventRequestListener: RequestListener,
            private val eventTimeFormat: SimpleDateFormat,
            private val eventCalendar: Calendar
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every listener is set again on each bind, so it captures this event and replaces the one
         * left by whatever row this recycled holder showed before.
         */
        fun bind(event: Event) {
            val context = itemView.context
            val logoUrl = event.author?.logoUrl
            // The logo is cleared when the author or its logo URL is missing, so a recycled view
            // doesn't keep the previous event's logo.
            if (logoUrl != null) itemView.item_discover_event_iv_logo.loadImage("https://media.example/$logoUrl") else itemView.item_discover_event_iv_logo.setImageURI(null as String?)
            itemView.item_discover_event_iv_cover.loadImage("https://media.example/${event.imageUrl}")
            itemView.item_discover_event_tv_place_name.text = event.author?.name
            itemView.item_discover_event_tv_event_type.text = event.subtitle
            itemView.item_discover_event_tv_event_name.text = event.name
            itemView.item_discover_event_tv_event_schedule
                    .text = event.formatScheduleTime(context,
                    eventTimeFormat,
                    eventCalendar)
            itemView.item_discover_event_tv_event_music_styles.text =  event.tags?.joinToString(" / ")

            // The count and icon are drawn on every bind. When the flags differ, a tracking
            // request also goes out on every bind.
            itemView.item_discover_tv_like_value.text = event.formatLikeCount(context)
            itemView.item_discover_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(event.likeIconRes, 0, 0, 0)
            if (event.isDisliked != event.isLiked) {
                sendTrackingRequest(event)
            }

            val viewCountText = event.formatViewCount(context)
            // With no view count text the drawable padding drops to 0, so the icon gets no gap
            // next to empty text.
            val drawablePadding = if (viewCountText.isNotEmpty()) {
                context.dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
            } else {
                0
            }

            itemView.item_discover_event_tv_comment_value.compoundDrawablePadding = drawablePadding
            itemView.item_discover_event_tv_comment_value.text = viewCountText
            itemView.item_discover_event_tv_comment_value.onClick {
                eventCallback.onResourceClick(event.itemId, ResourceType.EVENT)
            }

            bindClickListeners {
                // Logo and place name both report the author's businessKey, falling back to 0 when
                // that chain yields null.
                eventCallback.onItemMenuClick(event.author?.businessKey ?: 0)
            }

            itemView.item_discover_event_iv_more.onClick {
                // A null detailUrl is passed on as an empty string.
                eventCallback.onItemAction(event.itemId, ResourceType.EVENT.name.toLowerCase(), event.detailUrl
                        ?: "")
            }

            // The text comes from toggleLike before likedFlag is flipped, the icon resource is
            // read after the flip, and the request then carries the new flags.
            itemView.item_discover_tv_like_value.onClick {
                itemView.item_discover_tv_like_value.text = event.toggleLike(context)
                event.likedFlag = !event.isLiked
                itemView.item_discover_tv_like_value.setCompoundDrawablesRelativeWithIntrinsicBounds(event.likeIconRes, 0, 0, 0)
                sendTrackingRequest(event)
            }

            // A plain tap on the whole card is reported through onItemLongClick with the event id.
            itemView.onClick {
                eventCallback.onItemLongClick(event.itemId)
            }

            itemView.item_discover_btn_get_tickets.isEnabled = event.isAvailable
            itemView.item_discover_btn_get_tickets.text = event.getTicketButtonText(context)

            itemView.item_discover_btn_get_tickets.onClick {
                eventCallback.onItemClick(event.itemId)
            }
        }

        private fun bindClickListeners(action: ((View) -> Unit)?) {
            itemView.item_discover_event_iv_logo.setOnClickListener(action)
            itemView.item_discover_event_tv_place_name.setOnClickListener(action)
        }

        /**
         * Sends the event's current dislike and like flags, the time in milliseconds, its
         * requestType and ResourceType.EVENT to the RequestListener.
         */
        private fun sendTrackingRequest(event: Event) =
                eventRequestListener.onRequest(CachedResourceRequest(
                        event.itemId,
                        event.isDisliked,
                        event.isLiked,
                        System.currentTimeMillis(),
                        event.requestType,
                        ResourceType.EVENT
                ))
    }

}
