/*
 * Holds the user rows for people search and forwards every RecyclerView callback to an
 * AdapterDelegatesManager. The manager has PeopleSearchDelegate registered at construction. Each
 * call passes this adapter's list and the position, so that list is the one source the delegate
 * reads. setUsers replaces the list wholesale, while addUsers appends and reports only the new
 * range.
 */
package com.symeren.android.ui.main.explore.search.people.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.user.User
import com.symeren.android.ui.main.explore.search.SearchSelectionListener

class PeopleSearchAdapter(searchAdapterCallback: SearchSelectionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegateManager = AdapterDelegatesManager<List<User>>()
    /**
     * Changed only through setUsers and addUsers, each of which follows the change with a matching
     * notify call.
     */
    private val users: MutableList<User> = ArrayList()

    init {
        delegateManager.addDelegate(PeopleSearchDelegate(searchAdapterCallback))
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegateManager.getItemViewType(users, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegateManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(users, position, holder)
    }

    fun setUsers(list: List<User>) {
        users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }

    fun addUsers(list: List<User>) {
        // start is read before addAll, so with 10 existing users and 5 new ones the inserted range
        // is positions 10 to 14.
        val start = users.size
        users.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }
}
