/*
 * Turns each friend activity notification into a list row for a RecyclerView adapter built on
 * delegates. The delegate claims every position, inflates one row layout, and hands binding to an
 * inner view holder. That holder fills the avatar, the optional images, the texts and the click
 * handlers from the notification. The date and time formats and the click callback come in through
 * the constructor and are shared by all rows, so taps on the avatar or on the whole row go back to
 * the callback's owner.
 */
package com.symeren.android.ui.main.notifications.friends.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.notifications.notifications.ActivityNotification
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.topPadding

/**
 * [AdapterDelegate] class for friend notifications. Handles inflating the layout and binding the view.
 */
class FriendsNotificationDelegate constructor(val context: Context,
                                              val dateFormat: SimpleDateFormat,
                                              val timeFormat: SimpleDateFormat,
                                              val callback: FriendsNotificationsCallback)
    : AdapterDelegate<List<ActivityNotification>> {

    /**
     * Both offsets are resolved once from dimension resources as pixel values and reused for every
     * bound row.
     */
    private val smallMarginTop = context.dimen(R.dimen.item_friend_notification_tv_action_margin_top_small)
    private val bigMarginTop = context.dimen(R.dimen.item_friend_notification_tv_action_margin_top_big)

    /**
     * Returning true for every position makes this delegate handle all rows of the list it is
     * registered for.
     */
    override fun isForViewType(list: List<ActivityNotification>, position: Int): Boolean {
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.list_item_friend_notification)
        return FriendViewHolder(view)
    }

    override fun onBindViewHolder(list: List<ActivityNotification>, position: Int,
                                  holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The cast assumes the holder came from this delegate's onCreateViewHolder; a holder of
        // any other type would throw here.
        val friendsActivityHolder = holder as FriendViewHolder
        friendsActivityHolder.bind(list[position])
    }

    /**
     * Inner so it can read the delegate's context, formats, offsets and callback; the child views
     * are looked up once per inflated row.
     */
    private inner class FriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivAvatar: SimpleDraweeView =
                itemView.findViewById(R.id.item_friend_notification_iv_avatar)
        private val ivPhoto: SimpleDraweeView =
                itemView.findViewById(R.id.item_friend_notification_iv_photo)
        private val ivEntityPicture: SimpleDraweeView =
                itemView.findViewById(R.id.item_friend_notification_iv_entity)
        private val tvAction: TypefaceTextView =
                itemView.findViewById(R.id.item_friend_notification_tv_action)
        private val tvSubtitle: TypefaceTextView =
                itemView.findViewById(R.id.item_friend_notification_tv_entity_name)
        private val tvCreatedAt: TypefaceTextView =
                itemView.findViewById(R.id.item_friend_notification_tv_created_at)
        private val tvEventType: TypefaceTextView =
                itemView.findViewById(R.id.item_friend_notification_tv_event_type)

        /**
         * Rows are recycled, so each branch below sets visibility and padding explicitly;
         * otherwise a row could keep the image or offset of the notification it showed before.
         */
        fun bind(notification: ActivityNotification) {
            ivAvatar.setImageURI("https://app.example/${notification.actor.avatarUrl}")
            // Setting a listener on each bind replaces the earlier one, so a recycled row reports
            // its current actor, not a previous one.
            ivAvatar.onClick { callback.onItemClick(notification.actor.userId) }
            val smallImageUrl = notification.smallImageUrl
            // An empty URL string means there is no entity picture, so the view is hidden rather
            // than loaded with only the base URL.
            if (smallImageUrl.isEmpty()) {
                ivEntityPicture.visibility = View.GONE
            } else {
                ivEntityPicture.visibility = View.VISIBLE
                ivEntityPicture.setImageURI("https://app.example/$smallImageUrl")
            }
            val bigImageUrl = notification.bigImageUrl
            // The action text is placed lower when a photo is shown
            if (bigImageUrl.isEmpty()) {
                ivPhoto.visibility = View.GONE
                tvAction.topPadding = smallMarginTop
            } else {
                ivPhoto.visibility = View.VISIBLE
                ivPhoto.setImageURI("https://app.example/$bigImageUrl")
                tvAction.topPadding = bigMarginTop
            }
            tvAction.text = notification.buildMessage(context)
            tvSubtitle.text = notification.subtitle
            tvCreatedAt.text = notification.formatDate(context, dateFormat, timeFormat)
            tvEventType.text = notification.getActivityLabel(context)
            itemView.onClick { callback.onNotificationClick(notification) }
        }
    }

    /**
     * Avatar taps pass the actor's user id; row taps pass the whole notification.
     */
    interface FriendsNotificationsCallback {
        fun onItemClick(actorId: Int)
        fun onNotificationClick(notification: ActivityNotification)
    }
}
