/*
 * Feeds a RecyclerView of place details rows from one list of IconProvider items and hands
 * view-type lookup, holder creation and binding to an AdapterDelegatesManager built with six
 * delegates. setItems replaces the whole list and redraws everything. updateFollowing edits the
 * last followers row in place and redraws only that row.
 */
package com.symeren.android.ui.main.details.place.info.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.ui.main.details.place.info.adapter.icons.FollowersInfo
import com.symeren.android.ui.main.details.place.info.adapter.icons.IconProvider
import com.symeren.android.ui.widget.typeface.TypefacePath

class PlaceDetailsAdapter(context: Context,
                          followersDelegateCallback: FollowersDelegate.FollowersDelegateCallback,
                          contactsAdapterDelegateCallback: PlaceDetailsContactsAdapterDelegate.ContactsCallback,
                          mediaDelegateCallback: PlaceMediaAdapter.MediaCallback) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Owned list that the delegates read by position. It is only changed through setItems and
     * updateFollowing.
     */
    private val items = arrayListOf<IconProvider>()
    private val delegateManager = AdapterDelegatesManager<ArrayList<IconProvider>>()
    /**
     * Loaded once per adapter and given to FollowersDelegate as its bold font.
     */
    private val typeface =
            Typeface.createFromAsset(context.assets, TypefacePath.ROBOTO_MEDIUM.path)

    init {
        // Hands the followers, media, contacts, work-time, about and tags delegates to the manager
        // through its plus operator. The expression's result is not kept.
        delegateManager + FollowersDelegate(
                context, followersDelegateCallback, typeface
        ) + PlaceMediaAdapter(context, mediaDelegateCallback) +
                PlaceDetailsContactsAdapterDelegate(
                        context, contactsAdapterDelegateCallback
                ) + PlaceWorkTimeAdapter(context) +
                PlaceDetailsAboutAdapterDelegate(context) + PlaceTagsAdapter(context)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) =
            delegateManager.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            delegateManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            delegateManager.onBindViewHolder(items, position, holder)

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * object do not change what is shown.
     */
    fun setItems(items: ArrayList<IconProvider>) {
        this.items.clear()
        this.items += items
        notifyDataSetChanged()
    }

    /**
     * Adjusts the last FollowersInfo row relative to its current count, e.g. 10 becomes 11 on
     * follow and 9 on unfollow; the same state again (a button restored) only re-binds the row;
     * does nothing when no such row exists.
     */
    fun updateFollowing(isFollowing: Boolean) {
        // If several FollowersInfo rows exist, only the last one is touched.
        items.filterIsInstance<FollowersInfo>().lastOrNull()?.apply {
            followersCount = if (isFollowing == following) followersCount else if (isFollowing) followersCount + 1 else followersCount - 1
            following = isFollowing
            followersCount = followersCount
            // Redraws the row at its current index so FollowersDelegate binds the new count and
            // follow state again.
            notifyItemChanged(items.indexOf(this))
        }
    }

}
