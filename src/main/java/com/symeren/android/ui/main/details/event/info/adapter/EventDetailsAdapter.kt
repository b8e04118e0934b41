/*
 * Shows the event details screen as a RecyclerView list of ExpandableItem rows and passes each
 * adapter callback (view type, holder creation, binding) to an AdapterDelegatesManager. The
 * constructor registers one delegate per kind of section, and three of them get the callbacks
 * passed in here. setItems replaces the whole list and redraws every row. updateFollowersState
 * changes the header item where it sits in the list and redraws only that row.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.ui.main.details.event.info.adapter.item.EventHeaderItem as EventDetailsFollowers
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.widget.typeface.TypefacePath

class EventDetailsAdapter(context: Context, followersDelegateCallback: EventFollowersDelegate.FollowersCallback,
                          mediaDelegateCallback: EventMediaSection.MediaDelegateCallback,
                          placeDelegateCallback: PlaceSection.PlaceDelegateCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = arrayListOf<ExpandableItem>()

    private val delegates = AdapterDelegatesManager<ArrayList<ExpandableItem>>()

    /**
     * Loaded from assets once per adapter and handed to the followers delegate, which uses it for
     * the reward text.
     */
    private val boldFont = Typeface.createFromAsset(context.assets, TypefacePath.ROBOTO_BOLD.path)

    init {
        // addDelegate returns an object that takes the next addDelegate call, so all twelve
        // delegates are registered in one chain before any binding happens.
        delegates.addDelegate(EventFollowersDelegate(
            context,
            followersDelegateCallback,
            boldFont
        ))
            .addDelegate(EventMediaSection(context, mediaDelegateCallback))
            .addDelegate(DescriptionSectionDelegate(context))
            .addDelegate(EventWhenSection(context))
            .addDelegate(EventTagsSection(context))
            .addDelegate(GuestListDelegate(context))
            .addDelegate(BonusSectionDelegate(context))
            .addDelegate(LineUpDelegate(context))
            .addDelegate(MusicStylesSection(context))
            .addDelegate(AdmissionSectionDelegate(context))
            .addDelegate(DressCodeSectionDelegate(context))
            .addDelegate(PlaceSection(context, placeDelegateCallback))
    }

    /**
     * The list is cleared and refilled, not swapped, so the delegates always read the adapter's
     * own list. Later changes to the caller's list are not seen.
     */
    fun setItems(items: ArrayList<ExpandableItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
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
     * Does nothing if no header item exists. Otherwise true marks the user as following and adds
     * one to the count, and false subtracts one. For example, a count of 10 becomes 11 after
     * follow and 9 after unfollow.
     */
    fun updateFollowersState(manualAction: Boolean) {
        items.filterIsInstance<EventDetailsFollowers>().firstOrNull()?.let {
            it.showFollowers = manualAction
            it.followersCount = if (manualAction) it.followersCount + 1 else it.followersCount - 1
            it.followersCount = it.followersCount
            // Only this row is rebound, so the new count and follow state show up without
            // redrawing the other sections.
            notifyItemChanged(items.indexOf(it))
        }
    }

}
