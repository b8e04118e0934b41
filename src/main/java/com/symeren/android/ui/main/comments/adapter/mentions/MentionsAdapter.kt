/*
 * Keeps the current list of mention suggestions for a RecyclerView and hands view types, row
 * creation and binding to an AdapterDelegatesManager that holds one MentionItemDelegate. setUsers
 * computes a diff between the held list and the new one and dispatches it before replacing the
 * contents. clearUsers empties the list and redraws every row.
 */
package com.symeren.android.ui.main.comments.adapter.mentions

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.user.User

class MentionsAdapter(mentionCallback: MentionItemDelegate.MentionCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<User>()
    private val delegatesManager = AdapterDelegatesManager<List<User>>()

    init {
        delegatesManager.addDelegate(MentionItemDelegate(mentionCallback))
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

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    fun setUsers(list: List<User>) {
        // The diff is computed while items still holds the old rows. Clearing first would make
        // every new row look like an insert.
        val diffUtilResult = DiffUtil.calculateDiff(MentionDiffCallback(items, list))
        diffUtilResult.dispatchUpdatesTo(this)
        items.clear()
        items.addAll(list)
    }

    fun clearUsers() {
        items.clear()
        notifyDataSetChanged()
    }

    private class MentionDiffCallback(private val oldItems: List<User>,
                                      private val newItems: List<User>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldItems.size
        }

        /**
         * Rows with the same userId count as one item, so a user moving from index 0 to 2 becomes
         * a move rather than a remove plus an insert.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition].userId == newItems[newItemPosition].userId
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }
    }

}
