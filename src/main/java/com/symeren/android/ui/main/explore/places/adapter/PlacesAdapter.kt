/*
 * Keeps a mixed list of items for a RecyclerView and hands view creation and binding to a delegate
 * manager, which gets one FollowingPlacesDelegate at construction. setPlaces replaces the whole
 * list and appendPlaces adds to its end. The other mutators look up a Business by businessId,
 * change its flags or fields in place and redraw only that row. If no Business has the id, nothing
 * changes and nothing is notified.
 */
package com.symeren.android.ui.main.explore.places.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.place.Business
import com.symeren.android.ui.main.profile.following_places.adapter.FollowingPlacesDelegate

class PlacesAdapter(private val context: Context,
                    frequentActionsInteractorListener: ActionInteractor.RequestListener,
                    placesAdapterCallback: PlaceCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is typed as Any, so every lookup filters it to Business first. Notification
     * positions therefore come from indexOf on this full list, not from the filtered copy, whose
     * indices can differ.
     */
    private val items: ArrayList<Any> = arrayListOf()
    private val delegateManager: AdapterDelegatesManager<ArrayList<Any>> = AdapterDelegatesManager()

    override fun getItemCount(): Int {
        return items.size
    }

    init {
        delegateManager.addDelegate(FollowingPlacesDelegate(context,
                frequentActionsInteractorListener,
                placesAdapterCallback))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegateManager.onCreateViewHolder(parent, viewType)
    }

    fun setPlaceSelected(id: Int, selected: Boolean){
        items.filterIsInstance<Business>().find { it.businessId == id }?.apply {
            this.followed = selected
            this.following = this.followed
            notifyItemChanged(items.indexOf(this))
        }
    }

    /**
     * Whatever flag is, followed ends up equal to selected, and following is then copied from it.
     */
    fun setPlaceStateFlags(id: Int, flag: Boolean, selected: Boolean){
        items.filterIsInstance<Business>().find { it.businessId == id }?.apply {
            this.followed = selected
            if(!flag){
                if(selected){
                    this.followed = true
                }else{
                    this.followed = false
                }
            }
            this.following = this.followed
            notifyItemChanged(items.indexOf(this))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        return delegateManager.onBindViewHolder(items, position, holder)
    }

    /**
     * Finds the entry whose businessId equals the argument's businessKey, copies the name, both
     * flags and the rating onto it, and redraws that row.
     */
    fun updatePlace(place: Business){
        items.filterIsInstance<Business>().find { it.businessId == place.businessKey }?.apply {
            this.name = place.name
            this.followed = place.followed
            this.following = place.following
            this.rating = place.rating
            notifyItemChanged(items.indexOf(this))
        }
    }

    fun setPlaces(places: ArrayList<Business>){
        items.clear()
        items.addAll(places)
        notifyDataSetChanged()
    }

    /**
     * Only the new range is notified. With 10 items and 5 appended, rows 10 to 14 are reported as
     * inserted, starting at the old size.
     */
    fun appendPlaces(places: ArrayList<Business>){
        val lastIndex = items.size
        items.addAll(places)
        notifyItemRangeInserted(lastIndex, places.size)
    }

    /**
     * Unlike setPlaceSelected, this changes only following and leaves followed as it was.
     */
    fun setPlaceFlag(id: Int, followed: Boolean){
        items.filterIsInstance<Business>().find { it.businessId == id }?.apply {
            this.following = followed
            notifyItemChanged(items.indexOf(this))
        }
    }

    fun findPlaceById(id: Int): Business?{
        return items.filterIsInstance<Business>().find { it.businessId == id }
    }
}
