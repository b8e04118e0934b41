/*
 * Shows the GlobalSettings entry as a row with one switch. A toggle does not build a request: it
 * writes the new value straight into the model and reports it to a LocalNotificationCallback.
 * Binding detaches the old listener, sets the switch from the model and then attaches a listener
 * for the current item.
 */
package com.symeren.android.ui.settings.notifications.adapter

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.notifications.settings.NotificationBase as DisplayableNotification
import com.symeren.android.model.notifications.settings.GlobalSettings as LocalNotification
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

class LocalNotificationDelegate(
        val localNotificationCallback: LocalNotificationCallback
) : AdapterDelegate<List<DisplayableNotification>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return LocalViewHolder(parent.inflate(R.layout.list_item_local_notification));
    }

    override fun isForViewType(items: List<DisplayableNotification>, position: Int): Boolean {
        return items[position] is LocalNotification
    }

    override fun onBindViewHolder(items: List<DisplayableNotification>, position: Int,
                                    holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val localViewHolder = holder as LocalViewHolder
        localViewHolder.bind(position, items)
    }

    inner class LocalViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var switch: SwitchCompat = itemView.findViewById(R.id.local_notification_switch)

        fun bind(position: Int, items: List<DisplayableNotification>) {
            val localNotification = items[position] as LocalNotification
            // Without this, setting isChecked on a recycled holder could fire the previous item's
            // listener, writing into the wrong model and calling the callback while binding.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = localNotification.isGlobalEnabled
            switch.setOnCheckedChangeListener { _buttonView: CompoundButton, isChecked: Boolean ->
                localNotification.isGlobalEnabled = isChecked
                localNotificationCallback.onNotificationToggled(isChecked)
            }
            // A tap on the row flips the switch and so runs the listener above.
            itemView.onClick { switch.isChecked = !switch.isChecked }
        }
    }

    /**
     * Receives the new global value once for each change of the switch.
     */
    interface LocalNotificationCallback {
        fun onNotificationToggled(enabled: Boolean)
    }
}
