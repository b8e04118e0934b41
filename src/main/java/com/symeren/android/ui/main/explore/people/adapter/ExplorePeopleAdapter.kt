/*
 * Shows a list of FollowUser rows, passing view type, view creation and binding to an
 * AdapterDelegatesManager that has one ExplorePeopleAdapterDelegate, registered in init. setData
 * replaces the list and appendData adds a page at the end. updateFollowersCount and
 * updateFollowState change the matching user in place and redraw its row. The FollowUser objects
 * are shared with the delegate, which compares following with highlighted on each bind to decide
 * whether to send a request.
 */
package com.symeren.android.ui.main.explore.people.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.follow.FollowUser

class ExplorePeopleAdapter(context: Context, explorePeopleAdapterDelegateCallback: ExplorePeopleAdapterDelegate.Callback, frequentActionsInteractorListener: ActionInteractor.RequestListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<FollowUser>()
    private val delegatesManager = AdapterDelegatesManager<List<FollowUser>>()

    init {
        delegatesManager.addDelegate(ExplorePeopleAdapterDelegate(context, explorePeopleAdapterDelegateCallback, frequentActionsInteractorListener))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = delegatesManager.onCreateViewHolder(parent, viewType)

    fun updateFollowersCount(userId: Int, changeType: ChangeType) {
        // Only the first user with this id is changed; if no user matches, nothing happens.
        items.firstOrNull { userId == it.userId }?.let { follower ->
            follower.followerCount = if (changeType == ChangeType.ADDED) follower.followerCount + 1 else follower.followerCount - 1
            // ADDED raises the count and marks the user as followed; any other change type lowers
            // it (10 becomes 9) and clears following.
            follower.following = changeType == ChangeType.ADDED
            // Making highlighted equal following means the rebind that follows sends no request
            // from the delegate.
            follower.highlighted = follower.following
            notifyItemChanged(items.indexOf(follower))
        }
    }

    /**
     * For the matching user, following ends up equal to added whatever byAction is, and
     * highlighted is then set to match.
     */
    fun updateFollowState(userId: Int, byAction: Boolean, added: Boolean) {
        items.firstOrNull { userId == it.userId }?.let { follower ->
            follower.following = added
            if (!byAction) {
                if (added) {
                    follower.following = true
                } else {
                    follower.following = false
                }
            }
            follower.highlighted = follower.following
            notifyItemChanged(items.indexOf(follower))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    fun setData(list: List<FollowUser>) {
        // The list is copied into the adapter's own list, and the whole list is redrawn.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun appendData(list: List<FollowUser>) {
        // The size is read before adding, so with 20 rows and 10 new users, positions 20 to 29 are
        // reported as inserted.
        val startPos = items.size
        items.addAll(list)
        notifyItemRangeInserted(startPos, list.size)
    }
}
