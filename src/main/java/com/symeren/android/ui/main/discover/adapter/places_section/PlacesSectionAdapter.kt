/*
 * Renders a Section of place resources as a title above a nested list, which gets a fresh
 * PlacesAdapter on every bind. It keeps the adapters attached to bound holders and passes lookups
 * and follow-state updates to all of them, so a place shown in several sections changes in each.
 * isForViewType claims the row, onCreateViewHolder inflates it, and onBindViewHolder swaps the
 * tracked adapter before bindSection attaches the new one.
 */
package com.symeren.android.ui.main.discover.adapter.places_section

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.LinearSnapHelper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.base.Section
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.place.Business as Place
import com.symeren.android.ui.main.discover.adapter.events_section.HorizontalAspectLayoutManager
import com.symeren.android.ui.main.explore.places.adapter.PlaceCallback
import com.symeren.android.util.inflate

class PlacesSectionAdapter(private val placesAdapterCallback: PlaceCallback,
                           private val frequentInteractorListener: ActionInteractor.RequestListener)
    : AdapterDelegate<ArrayList<ModelMarker>> {
    /**
     * PlacesAdapter does not override equals, so each adapter created on bind is a new entry.
     * The adapter previously attached to a rebound holder is removed, so only attached adapters
     * receive the calls below.
     */
    private val placesAdapters = mutableSetOf<PlacesAdapter>()

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PlacesSectionViewHolder(parent.inflate(R.layout.list_item_discovery_places_section))
    }

    /**
     * The old adapter is read from the nested list before bindSection replaces it, which is why
     * the removal comes first. payloads is ignored, so every bind is a full rebind.
     */
    override fun onBindViewHolder(list: ArrayList<ModelMarker>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val adapter: PlacesAdapter = PlacesAdapter(placesAdapterCallback, frequentInteractorListener)
        val sectionList = holder.itemView.findViewById<RecyclerView>(R.id.placesSectionList)
        (sectionList.adapter as? PlacesAdapter)?.let { placesAdapters.remove(it) }
        placesAdapters.add(adapter)
        // Relies on isForViewType having matched this position; any other item here would fail the
        // cast.
        val placesSection = list[position] as Section
        (holder as PlacesSectionViewHolder).bindSection(placesSection, adapter)
    }

    /**
     * Claims only Section items whose resourceType is PLACE.
     */
    override fun isForViewType(list: ArrayList<ModelMarker>, position: Int): Boolean {
        return list[position] is Section
                && (list[position] as Section).resourceType == ResourceType.PLACE
    }

    /**
     * Returns the first match in the order the adapters were added; if several sections hold the
     * key, the other copies are not returned.
     */
    fun findPlaceById(businessId: Int): Place? {
        for (adapter in placesAdapters) {
            adapter.findPlaceById(businessId)?.let {
                return it
            }
        }
        return null
    }

    /**
     * Each adapter ignores keys it does not hold, so calling every adapter updates every copy of
     * the place.
     */
    fun updatePlace(place: Place) {
        for (adapter in placesAdapters) {
            adapter.updatePlace(place)
        }
    }

    fun setFollowedAt(businessId: Int, isFollowed: Boolean) {
        for (adapter in placesAdapters) {
            adapter.setFollowedAt(businessId, isFollowed)
        }
    }

    fun setSelectedAt(businessId: Int, selected: Boolean) {
        for (adapter in placesAdapters) {
            adapter.setSelectedAt(businessId, selected)
        }
    }

    fun setPendingAt(businessId: Int, pending: Boolean) {
        for (adapter in placesAdapters) {
            adapter.setPendingAt(businessId, pending)
        }
    }

    class PlacesSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindSection(placesSection: Section, placesAdapter: PlacesAdapter) {
            itemView.findViewById<TextView>(R.id.placesSectionTitleTV)
                    .text = placesSection.title
            // Converts the dimension to whole pixels by truncation.
            val spacing = itemView.resources.getDimension(R.dimen.discover_spacing).toInt()
            val eventsSectionList = itemView.findViewById<RecyclerView>(R.id.placesSectionList)
            eventsSectionList.adapter = placesAdapter
            eventsSectionList.setHasFixedSize(true)
            (eventsSectionList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            eventsSectionList.layoutManager = HorizontalAspectLayoutManager(eventsSectionList.context.applicationContext, spacing, 0.85f)
            // A RecyclerView accepts only one fling listener, and attaching a snap helper when one
            // is already set throws, so the helper is attached only on the first bind.
            if (eventsSectionList.onFlingListener == null) {
                LinearSnapHelper().attachToRecyclerView(eventsSectionList)
            }
            // Runs last, after the adapter and layout manager are in place; every resource must be
            // a Place for PlacesAdapter's casts.
            placesAdapter.setPlaces(placesSection.resources)
        }
    }
}
