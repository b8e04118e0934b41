/*
 * Shows a list of places in a RecyclerView and hands view-type lookup, holder creation and binding
 * to a delegates manager with one delegate, registered in init. setPlaces replaces the whole list.
 * The other methods find the first Place whose businessId matches, change its followed and
 * following flags in place, and notify only that row so the delegate rebinds it.
 */
package com.symeren.android.ui.main.profile.following_places.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.place.Business as Place
import com.symeren.android.ui.main.explore.places.adapter.PlaceCallback

class FollowingPlacesAdapter(context: Context, frequentActionsInteractorListener: ActionInteractor.RequestListener, placesAdapterCallback: PlaceCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Items are typed Any so the manager can pick a delegate per position. Only setPlaces fills
     * the list, and it adds only Place objects.
     */
    private val delegatesManager = AdapterDelegatesManager<ArrayList<Any>>()
    private var items = ArrayList<Any>()

    init {
        delegatesManager.addDelegate(FollowingPlacesDelegate(context, frequentActionsInteractorListener, placesAdapterCallback))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    /**
     * Gives both flags the same value, so the row only redraws its follow state when rebound.
     * Example: place 7 at index 3 with following=false leaves both flags false and calls
     * notifyItemChanged(3). If no place matches, nothing happens.
     */
    fun setPlaceFollowing(placeId: Int, following: Boolean) {
        items.filterIsInstance<Place>()
                .firstOrNull { it.businessId == placeId }
                ?.also {
                    it.followed = following
                    it.following = it.followed
                }
                ?.also { notifyItemChanged(items.indexOf(it)) }
    }

    /**
     * followed ends up equal to following whatever synced is, and it is then copied into
     * following.
     */
    fun setPlaceFollowingWithSync(placeId: Int, synced: Boolean, following: Boolean) {
        items.filterIsInstance<Place>()
                .firstOrNull { it.businessId == placeId }
                ?.also {
                    it.followed = following
                    if (!synced) {
                        when (following) {
                            true -> it.followed = true
                            false -> it.followed = false
                        }
                    }
                    it.following = it.followed
                }
                ?.also { notifyItemChanged(items.indexOf(it)) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    /**
     * Clears the old items first. addAll copies the elements into this adapter's own list, so
     * adding to or removing from listOfPlaces later does not change the adapter.
     */
    fun setPlaces(listOfPlaces: ArrayList<Place>) {
        items.clear()
        items.addAll(listOfPlaces)
        notifyDataSetChanged()
    }

    /**
     * Changes only following and leaves followed as it was. When the delegate binds the row, the
     * two flags differ, so it sends a follow request instead of drawing the follow state.
     */
    fun setPlaceSelected(placeId: Int, selected: Boolean) {
        items.filterIsInstance<Place>()
                .firstOrNull { it.businessId == placeId }
                ?.let {
                    it.following = selected
                    notifyItemChanged(items.indexOf(it))
                }
    }

    /**
     * Returns null when no Place has this id.
     */
    fun findPlaceById(id: Int): Place? {
        return items.filterIsInstance<Place>()
                .firstOrNull { it.businessId == id }
    }
}
