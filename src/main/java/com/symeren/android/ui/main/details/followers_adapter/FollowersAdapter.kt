/*
 * Holds a mixed list of header titles and followers and lets an AdapterDelegatesManager pick the
 * delegate, view type and binding for each position. Callers replace or extend the list through
 * setItems and appendItems. They report follow results through the two setters, which make a
 * follower's chosen state match its stored one and redraw that row.
 */
package com.symeren.android.ui.main.details.followers_adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.follow.FollowUser as Follower

class FollowersAdapter constructor(context: Context, headerListener: HeaderDelegate.HeaderClickListener?, bodyListener: FollowerDelegate.FollowClickListener, frequentActionsInteractorListener: ActionInteractor.RequestListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = arrayListOf<Any>()

    private val adapterDelegatesManager = AdapterDelegatesManager<List<Any>>()

    /**
     * The header delegate is registered under explicit view type 0; the follower delegate is added
     * without one.
     */
    init {
        adapterDelegatesManager
                .addDelegate(0, HeaderDelegate(headerListener))
                .addDelegate(FollowerDelegate(context, bodyListener, frequentActionsInteractorListener))
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return adapterDelegatesManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return adapterDelegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        adapterDelegatesManager.onBindViewHolder(items, position, holder)
    }

    /**
     * Only the first follower with the matching id is updated, and unknown ids are ignored. Making
     * highlighted equal to following stops FollowerDelegate from resending the request on later
     * binds.
     */
    fun setFollowState(userId: Int, following: Boolean) {

        val follower = items.filterIsInstance<Follower>().find { it.userId == userId }

        if (follower != null) {
            follower.following = following
            follower.highlighted = follower.following
            notifyItemChanged(items.indexOf(follower))
        }
    }

    /**
     * The resulting following flag always equals the following argument, whatever mutual is, and
     * highlighted is then copied from it.
     */
    fun setFollowStateMutual(userId: Int, mutual: Boolean, following: Boolean) {

        val follower = items.filterIsInstance<Follower>().find { it.userId == userId }

        if (follower != null) {
            follower.following = following
            if (!mutual) {
                if (following) {
                    follower.following = true
                } else {
                    follower.following = false
                }
            }

            follower.highlighted = follower.following
            notifyItemChanged(items.indexOf(follower))
        }
    }

    fun setItems(list: MutableList<out Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The start index is read before adding: with 5 items and 3 appended, rows 5 to 7 are
     * announced as inserted.
     */
    fun appendItems(list: List<Any>) {
        val position = items.size
        items.addAll(list)
        notifyItemRangeInserted(position, list.size)
    }

    /**
     * Returns the backing list itself, so later setItems or appendItems calls show through the
     * returned reference.
     */
    fun getItems():List<Any>{
        return items;
    }
    companion object


}
