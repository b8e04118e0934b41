/*
 * Holds the friends notification list and forwards RecyclerView's view type, creation and binding
 * calls to a delegate manager with one friend notification delegate registered. Callers change the
 * data through the replace, append and prepend methods, and each one pairs its list change with
 * the matching notify call so the displayed rows stay in step with the items.
 */
package com.symeren.android.ui.main.notifications.friends.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.notifications.notifications.ActivityNotification
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Adapter class for the friends notifications list.
 */
class FriendsNotificationsAdapter constructor(context: Context,
                                              friendsNotificationsCallback: FriendsNotificationDelegate.FriendsNotificationsCallback)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegateManager: AdapterDelegatesManager<List<ActivityNotification>> =
        AdapterDelegatesManager()

    val items: MutableList<ActivityNotification> = mutableListOf()

    /**
     * Created once per adapter and passed to the delegate, so every row formats with the same
     * default-locale patterns; HH gives a 24-hour clock.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    init {
        delegateManager.addDelegate(FriendsNotificationDelegate(context, dateFormat, timeFormat, friendsNotificationsCallback))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegateManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegateManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(items, position, holder)
    }

    fun replaceItems(list: List<ActivityNotification>) {
        this.items.clear()
        this.items.addAll(list)
        // A full replace is not reported as a single range change, so every row is rebound.
        notifyDataSetChanged()
    }

    fun appendItems(list: List<ActivityNotification>) {
        val dataSetSize = this.items.size
        this.items.addAll(list)
        // The old size is read before adding, so with 10 items and 5 new ones the inserted range
        // is positions 10 to 14.
        notifyItemRangeInserted(dataSetSize, list.size)
    }

    fun prependItems(list: List<ActivityNotification>) {
        this.items.addAll(0, list)
        // New items go to the front, and existing rows shift down by list.size; after 3 are
        // prepended, the old first row sits at position 3.
        notifyItemRangeInserted(0, list.size)
    }
}
