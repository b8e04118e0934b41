/*
 * Holds a mutable list of InviteeItem rows for a RecyclerView. View type, view creation and
 * binding are passed to an AdapterDelegatesManager, which has a single PeopleToInviteDelegate
 * registered at construction. The list can be replaced or appended to, and single rows are bound
 * again after their invite status changes in place.
 */
package com.symeren.android.ui.main.details.invites.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.invite.InviteStatus
import com.symeren.android.model.invite.InviteeItem

class PeopleToInviteAdapter(context: Context, peopleToInviteDelegateCallback: PeopleToInviteDelegate.PeopleToInviteCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<InviteeItem>()

    private val delegatesManager = AdapterDelegatesManager<List<InviteeItem>>()

    init {
        delegatesManager.addDelegate(PeopleToInviteDelegate(context, peopleToInviteDelegateCallback))
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    fun setItems(invites: List<InviteeItem>) {
        items.clear()
        items.addAll(invites)
        notifyDataSetChanged()
    }

    fun addItems(invites: List<InviteeItem>) {
        // Read before appending, so the notified range starts at the first new row: 10 existing
        // items plus 5 new ones notify positions 10 to 14.
        val startPosition = items.size
        items.addAll(invites)
        notifyItemRangeInserted(startPosition, invites.size)
    }

    fun updateInviteStatus(inviteeId: Int, inviteStatus: InviteStatus) {
        // Only the first item with a matching id is changed; if no item matches, nothing is
        // changed or notified.
        items.firstOrNull { inviteeId == it.id }?.let {
            it.inviteStatus = inviteStatus
            notifyItemChanged(items.indexOf(it))
        }
    }

    fun resetInviteStatus(inviteeId: Int) {
        items.firstOrNull { inviteeId == it.id }?.let {
            // Puts the row back to AVAILABLE and binds it again through notifyItemChanged.
            it.inviteStatus = InviteStatus.AVAILABLE
            notifyItemChanged(items.indexOf(it))
        }
    }

}
