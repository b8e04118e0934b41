/*
 * Keeps its own mutable list of NotificationBase entries and hands the view-type, create and bind
 * callbacks to an AdapterDelegatesManager holding one delegate for each entry type.
 * setNotifications replaces the whole list and redraws everything. setNotificationEnabled and
 * applyAdditionalNotifications change the list in place and notify only the rows they touch.
 */
package com.symeren.android.ui.settings.notifications.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.notifications.settings.BadgeSettings
import com.symeren.android.model.notifications.settings.NotificationBase as DisplayableNotification

class NotificationAdapter(
        context: Context,
        localNotificationCallback: LocalNotificationDelegate.LocalNotificationCallback,
        frequentInteractorListener: RequestListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val notifications = mutableListOf<DisplayableNotification>()
    private var delegates = AdapterDelegatesManager<List<DisplayableNotification>>()

    /**
     * Both server-backed delegates share the same RequestListener, and the local delegate reports
     * to the callback.
     */
    init {
        delegates.addDelegate(PlaceNotificationDelegate(context, frequentInteractorListener))
                .addDelegate(LocalNotificationDelegate(localNotificationCallback))
                .addDelegate(HeaderNotificationDelegate())
                .addDelegate(FriendNotificationDelegate(context, frequentInteractorListener))
    }

    override fun getItemCount(): Int = notifications.size

    override fun getItemViewType(position: Int): Int = delegates.getItemViewType(notifications, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = delegates.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(notifications, position, holder)
    }

    fun setNotifications(listOfNotifications: List<DisplayableNotification>) {
        // The caller's entries are copied into the adapter's own list, so later changes to the
        // caller's list do not reach the adapter.
        notifications.clear()
        notifications.addAll(listOfNotifications)
        notifyDataSetChanged()
    }

    fun setNotificationEnabled(badgeCount: Int, visible: Boolean) {
        // The first BadgeSettings with a matching badgeCount is taken, and if there is none
        // nothing changes.
        val notification = notifications.filterIsInstance<BadgeSettings>().find { it.badgeCount == badgeCount }
        notification?.let {
            it.setBadgeVisible(visible)
            // indexOf uses equality and returns the first equal entry's position.
            notifyItemChanged(notifications.indexOf(it as DisplayableNotification))
        }
    }

    fun applyAdditionalNotifications(position: Int, visible: Boolean, additionalList: List<DisplayableNotification>) {
        // Extra items are only appended when the insertion point is the end of the list, and
        // only what was added or removed is notified
        if (visible) {
            // With 5 entries and position 5, three extra entries fill positions 5 to 7 and are
            // notified as (5, 3); a position of 4 adds nothing.
            if (position == notifications.size) {
                notifications.addAll(additionalList)
                notifyItemRangeInserted(position, additionalList.size)
            }
        } else if (notifications.removeAll(additionalList)) {
            // Notifies additionalList.size rows starting at position, so the removed entries must
            // sit together there.
            notifyItemRangeRemoved(position, additionalList.size)
        }
    }
}
