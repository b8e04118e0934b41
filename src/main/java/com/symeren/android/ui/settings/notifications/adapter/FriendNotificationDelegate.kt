/*
 * Shows each list entry of the Setting type as a row with one switch, and turns every change of
 * that switch into a PlainResourceRequest for the shared RequestListener. The adapter's delegate
 * manager calls isForViewType to choose this delegate, onCreateViewHolder to inflate the row, and
 * onBindViewHolder, which casts both the holder and the item before calling bind. Because holders
 * are recycled, bind sets the switch state and replaces the listener each time, so the listener
 * always belongs to the item bound last.
 */
package com.symeren.android.ui.settings.notifications.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.notifications.settings.NotificationBase as DisplayableNotification
import com.symeren.android.model.notifications.settings.Setting as FriendNotification
import com.symeren.android.model.request.PlainResourceRequest
import com.symeren.android.model.request.RequestType
import com.symeren.android.util.inflate
import com.symeren.android.util.setCheckedSilently
import org.jetbrains.anko.onClick

class FriendNotificationDelegate(private val context: Context,
        val frequentInteractorListener: RequestListener) : AdapterDelegate<List<DisplayableNotification>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            FriendViewHolder(parent.inflate(R.layout.list_item_friend_activity_notification))

    override fun isForViewType(items: List<DisplayableNotification>, position: Int): Boolean {
        // Chosen only when the entry at this position is a Setting, which makes the casts in
        // onBindViewHolder hold.
        return items[position] is FriendNotification
    }

    override fun onBindViewHolder(items: List<DisplayableNotification>, position: Int,
                                  holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as FriendViewHolder).bind(items[position] as FriendNotification)
    }

    /**
     * Finds the switch once, when the holder is created, and reuses it across binds.
     */
    private inner class FriendViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var switch: SwitchCompat = itemView.findViewById(R.id.friend_activity_notification_switch)

        fun bind(friendNotification: FriendNotification) {
            switch.setCheckedSilently(friendNotification.isEnabled, null)
            // The request carries groupIndex, the isEnabled value the model holds when the toggle
            // happens as the old state, and isChecked as the new one.
            switch.setOnCheckedChangeListener { _buttonView: CompoundButton, isChecked: Boolean ->
                frequentInteractorListener.onRequest(PlainResourceRequest(
                        friendNotification.groupIndex,
                        friendNotification.isEnabled,
                        isChecked,
                        System.currentTimeMillis(),
                        RequestType.FRIEND_ACTIVITY_NOTIFICATION,
                        null
                ))
            }
            // A tap anywhere on the row flips the switch, which fires the same listener as a tap
            // on the switch itself.
            itemView.onClick { switch.isChecked = !switch.isChecked }
        }
    }
}
