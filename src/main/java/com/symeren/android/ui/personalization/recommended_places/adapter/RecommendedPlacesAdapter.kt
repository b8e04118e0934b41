/*
 * Drives the recommended places list by keeping one mutable list of mixed items and routing view
 * type, view creation and binding for each position through a delegates manager that holds a place
 * delegate and a header delegate. Places are appended with addPlaces, while followPlace and
 * unfollowPlace change a place's follow flags in place before asking RecyclerView to redraw that
 * row.
 */
package com.symeren.android.ui.personalization.recommended_places.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.place.Business as Place

/**
 * Adapter for recommending places.
 */
class RecommendedPlacesAdapter(recommendedPlacesAdapterCallback: PlaceDelegate.PlaceClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegates: AdapterDelegatesManager<ArrayList<Any>> = AdapterDelegatesManager()
    private var items: ArrayList<Any> = ArrayList()

    init {
        delegates.addDelegate(PlaceDelegate(recommendedPlacesAdapterCallback))
                .addDelegate(HeaderDelegate())
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegates.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegates.onCreateViewHolder(parent, viewType)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(items, position, holder)
    }

    /**
     * New items go after the existing ones; for example, with 3 items and 2 added, rows 3 and 4
     * are reported as inserted.
     */
    fun addPlaces(listOfPlaces: ArrayList<Any>) {
        val oldSize = items.size
        items.addAll(listOfPlaces)
        notifyItemRangeInserted(oldSize, listOfPlaces.size)
    }
    /**
     * Followed a place.
     *
     * @param businessId Id of the place to be followed.
     */
    fun followPlace(businessId: Int?) {
        // Only the first Place with a matching businessId is changed; if none matches, the method
        // returns and nothing is redrawn.
        val place: Place? = items.filterIsInstance<Place>()
                .firstOrNull { it.businessId == businessId } ?: return

        place?.followed = true
        // following is kept equal to followed.
        place?.following = place?.followed!!

        notifyItemChanged(items.indexOf(place))
    }

    /**
     * Unfollowed a place.
     *
     * @param businessId Id of the place to be unfollowed.
     */
    fun unfollowPlace(businessId: Int?) {
        val place: Place? = items.filterIsInstance<Place>()
                .firstOrNull { it.businessId == businessId } ?: return

        place?.followed = false
        place?.following = place?.followed!!

        notifyItemChanged(items.indexOf(place))
    }

}
