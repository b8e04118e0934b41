/*
 * Keeps a mutable list of InviteeInfo and feeds it to RecyclerView through an
 * AdapterDelegatesManager that holds the single InviterAdapterDelegate. setInvites replaces the
 * list, appendInvites extends it, and acceptInvite changes statuses in place. Each of these
 * changes the list first and then sends the matching RecyclerView change notification. View type
 * lookup, holder creation and binding are all passed to the manager along with the same list.
 */
package com.symeren.android.ui.main.details.inviters.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.invite.InviteStatus
import com.symeren.android.model.invite.InviteeInfo

class InvitersAdapter(context: Context, invtersAdapterDelegateCallback: InviterAdapterDelegate.InviterActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val invites = mutableListOf<InviteeInfo>()
    private val delegatesManager = AdapterDelegatesManager<List<InviteeInfo>>()

    init {
        // The callback reaches the delegate here, so row clicks go to the listener given to this
        // adapter.
        delegatesManager.addDelegate(InviterAdapterDelegate(context, invtersAdapterDelegateCallback))
    }

    override fun getItemCount(): Int {
        return invites.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(invites, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(invites, position, holder)
    }

    /**
     * Copies the elements into the adapter's own list, so later additions or removals in the
     * caller's list do not appear. notifyDataSetChanged then redraws every row.
     */
    fun setInvites(list: List<InviteeInfo>) {
        invites.clear()
        invites.addAll(list)
        notifyDataSetChanged()
    }

    fun appendInvites(list: List<InviteeInfo>) {
        // The size is recorded before adding. With 10 existing items and 5 new ones, the
        // notification covers positions 10 to 14.
        val oldSize = invites.size
        invites.addAll(list)

        notifyItemRangeInserted(oldSize, list.size)
    }

    /**
     * Sets every invite to DECLINED, then sets the first invite whose userId matches to ACCEPTED.
     * If no invite matches, all of them stay DECLINED.
     */
    fun acceptInvite(userId: Int) {
        // Mark every invite as declined
        invites.forEach {
            it.inviteStatus = InviteStatus.DECLINED
            notifyItemRangeChanged(0, itemCount)
        }

        invites.firstOrNull { it.userId == userId }?.let {
            it.inviteStatus = InviteStatus.ACCEPTED

            // Refreshes the row of the invite that was just accepted.
            notifyItemChanged(invites.indexOf(it))
        }
    }

}
