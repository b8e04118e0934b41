/*
 * Binds event invites in the notifications list: the adapter asks isForViewType which delegate
 * owns a row, then creates and binds holders through that delegate. Each bind fills the avatar,
 * highlighted title, event name and formatted schedule. It shows a reward line only when the
 * invite has a subtitle, and it wires taps to InvitesAdapterCallbacks. The timeFormat and calendar
 * come from the constructor and are reused by formatEventTime on every bind.
 */
package com.symeren.android.ui.main.notifications.invites.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.notifications.notifications.NotificationItem
import com.symeren.android.model.notifications.notifications.NotificationItem2 as EventInvite
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * context and boldFont build the styled title and reward text, and callback receives every click
 * from the rows.
 */
class EventInviteDelegate(val context: Context,
                          val timeFormat: SimpleDateFormat,
                          val calendar: Calendar,
                          val callback: InvitesAdapterCallbacks,
                          val boldFont: Typeface)
  : AdapterDelegate<List<NotificationItem>> {

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    return EventInviteViewHolder(parent.inflate(R.layout.list_item_event_invite))
  }

  override fun onBindViewHolder(items: List<NotificationItem>,
                                position: Int,
                                holder: RecyclerView.ViewHolder,
                                payloads: List<Any>) {
    // The casts hold only because the adapter calls this delegate for rows where isForViewType
    // returned true.
    val viewHolder = holder as EventInviteViewHolder
    viewHolder.bind(items[position] as EventInvite)
  }

    override fun isForViewType(items: List<NotificationItem>, position: Int) = items[position] is EventInvite

  private inner class EventInviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatarView = itemView.findViewById<SimpleDraweeView>(R.id.item_event_invite_iv_user_avatar)
    private val titleView = itemView.findViewById<TypefaceTextView>(R.id.item_event_invite_tv_title)
    private val eventNameView = itemView.findViewById<TypefaceTextView>(R.id.item_event_invite_tv_event_name)
    private val scheduleView = itemView.findViewById<TypefaceTextView>(R.id.item_event_invite_tv_event_schedule)
    private val declineButton = itemView.findViewById<TypefaceButton>(R.id.item_event_invite_btn_decline)
    private val acceptButton = itemView.findViewById<TypefaceButton>(R.id.item_event_invite_btn_accept)
    private val rewardView = itemView.findViewById<TypefaceTextView>(R.id.item_event_invite_tv_reward)

    fun bind(invite: EventInvite) {
      avatarView.setImageURI("https://media.example/${invite.user.avatarUrl}")
      titleView.text = invite.buildHighlightedTitle(context, boldFont)
      eventNameView.text = invite.eventName
      scheduleView.text = invite.formatEventTime(context, timeFormat, calendar)

        // A null or empty subtitle, for example "", gives GONE.
        rewardView.visibility = when {
            invite.subtitle.isNullOrEmpty() -> View.GONE
            else -> View.VISIBLE
        }

        when {
            // Text is set only when there is a subtitle. A recycled holder keeps its old text, but
            // the line above hides it.
            !invite.subtitle.isNullOrEmpty() -> rewardView.text = invite.buildRewardText(context, boldFont)
        }

      // Listeners are set again on every bind, replacing those of the invite this recycled holder
      // showed before, so clicks act on the current invite.
      declineButton.setOnClickListener {
          callback.onResourceDeclined(invite.notificationKey, invite.placeId, invite.resourceType)
      }

      acceptButton.setOnClickListener {
          // Accept passes the constant ResourceType.EVENT, while decline and row taps pass
          // invite.resourceType.
          callback.onResourceAccepted(invite.notificationKey, invite.placeId, ResourceType.EVENT)
      }

      // Avatar taps report the inviting user's id; taps anywhere else on the row open the resource
      // by placeId and type.
      avatarView.setOnClickListener { callback.onInviteClicked(invite.user.userId) }
      itemView.setOnClickListener { callback.onResourceClicked(invite.placeId, invite.resourceType) }
    }
  }
}
