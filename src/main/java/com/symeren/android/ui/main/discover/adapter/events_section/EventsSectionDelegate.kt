/*
 * Renders each event section of the discover list as a title above a horizontal, snapping list of
 * events. isForViewType claims Section items whose resource type is EVENT. onBindViewHolder gives
 * each holder an EventsAdapter and records it in eventAdapters, and the holder connects that
 * adapter to its nested list and passes in the section's resources. findEvent, updateTicketStatus
 * and updateEvent go out to every recorded adapter, so a change reaches whichever section shows
 * the event. The constructor's callback, listener, time format and calendar are handed to each new
 * EventsAdapter.
 */
package com.symeren.android.ui.main.discover.adapter.events_section

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.LinearSnapHelper
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.base.Section
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.ui.main.feed.adapter.FeedAdapterCallback
import com.symeren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_discovery_events_section.view.*
import java.text.SimpleDateFormat
import java.util.Calendar

class EventsSectionDelegate(private val eventDelegateCallback: FeedAdapterCallback,
                            private val interactorRequestListener: RequestListener,
                            private val timeFormat: SimpleDateFormat,
                            private val calendar: Calendar)
: AdapterDelegate<ArrayList<ModelMarker>> {

    /**
     * Each holder's adapter is added here once when first bound, and the update methods below reach
     * every adapter in this set.
     */
    private val eventAdapters: MutableSet<EventsAdapter> = mutableSetOf()

    /**
     * Only inflates the section layout; the nested list gets its adapter, layout manager and snap
     * helper later, in bindSection.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = EventsSectionViewHolder(parent.inflate(R.layout.list_item_discovery_events_section))

    // First match across all bound section adapters
    fun findEvent(position: Int): FeedEvent? = eventAdapters.map { it.findEventById(position) }.find { it != null }

    /**
     * The same position and status are sent to each recorded adapter; the delegate does not pick
     * which section the item is in.
     */
    fun updateTicketStatus(position: Int, ticketButtonStatus: TicketButtonStatus) {
        eventAdapters.forEach {
            it.updateTicketStatus(position, ticketButtonStatus)
        }
    }

    /**
     * Like updateTicketStatus, the changed event goes to all recorded adapters in turn.
     */
    fun updateEvent(event: FeedEvent) {
        eventAdapters.forEach {
            it.updateEvent(event)
        }
    }

    /**
     * Both checks are needed: a Section of another resource type, or a non-Section item, is left
     * for another delegate. Example: a Section with resourceType EVENT returns true.
     */
    override fun isForViewType(items: ArrayList<ModelMarker>, position: Int): Boolean {
        val item = items[position]
        return (item is Section) && item.resourceType == ResourceType.EVENT
    }

    override fun onBindViewHolder(list: ArrayList<ModelMarker>,
                                  position: Int,
                                  holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        // Each bind reuses the adapter already on the recycled holder's list, building one only
        // when the list has none yet.
        val eventAdapter = holder.itemView.eventsSectionList.adapter as? EventsAdapter
                ?: EventsAdapter(eventDelegateCallback, interactorRequestListener, timeFormat, calendar)
        // This runs on every bind, but eventAdapters is a set, so re-adding an adapter equal to
        // one already held leaves the set unchanged.
        eventAdapters.add(eventAdapter)
        (holder as EventsSectionViewHolder).bindSection(list[position] as Section, eventAdapter)
    }

    class EventsSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Called on each bind, so a recycled holder is set up again with the new title, adapter
         * and events.
         */
        fun bindSection(eventsSection: Section, eventsAdapter: EventsAdapter) {
            itemView.eventsSectionTitleTV.text = eventsSection.title
            // The dimension is in pixels as a Float; toInt() truncates it before it is passed to
            // the layout manager.
            val spacing = itemView.resources.getDimension(R.dimen.discover_spacing).toInt()

            with(itemView.eventsSectionList) {
                adapter = eventsAdapter
                setHasFixedSize(true)
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                // The layout manager gets the application context rather than the view's context.
                val context = context.applicationContext
                // A new layout manager is created on every bind, with the pixel spacing and the
                // factor 0.85f.
                layoutManager = HorizontalAspectLayoutManager(context, spacing, 0.85f)
                // attachToRecyclerView throws if the list already has an OnFlingListener. A
                // rebound holder already has one from its snap helper, so the check attaches only
                // one.
                if (onFlingListener == null) {
                    val snapHelper = LinearSnapHelper()
                    snapHelper.attachToRecyclerView(this)
                }
            }
            // The events are passed last, after the adapter and layout manager are set on the
            // list.
            eventsAdapter.setEvents(eventsSection.resources)
        }
    }
}
