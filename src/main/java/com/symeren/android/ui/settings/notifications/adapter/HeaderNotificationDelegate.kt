/*
 * Shows each entry of the Token type as a section title and attaches no listeners. The inflated
 * header layout's root view is used as the title, so that root must itself be a TextView. bind
 * looks up the Token at the given position and displays its value.
 */
package com.symeren.android.ui.settings.notifications.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.notifications.settings.NotificationBase as DisplayableNotification
import com.symeren.android.model.notifications.settings.Token as NotificationHeader
import com.symeren.android.util.inflate

class HeaderNotificationDelegate : AdapterDelegate<List<DisplayableNotification>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return HeaderViewHolder(parent.inflate(R.layout.list_item_notification_header));
    }

    override fun isForViewType(items: List<DisplayableNotification>, position: Int): Boolean {
        return items[position] is NotificationHeader
    }

    override fun onBindViewHolder(items: List<DisplayableNotification>, position: Int,
                                    holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val headerViewHolder = holder as HeaderViewHolder
        // Passes the whole list and the position, and bind does the lookup and the cast.
        headerViewHolder.bind(position, items)
    }

    inner class HeaderViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A ClassCastException is thrown here if the header layout's root is not a TextView.
         */
        private var titleView: TextView = itemView as TextView

        fun bind(position: Int, items: List<DisplayableNotification>) {
            val notificationHeader = items[position] as NotificationHeader
            titleView.text = notificationHeader.value
        }
    }
}
