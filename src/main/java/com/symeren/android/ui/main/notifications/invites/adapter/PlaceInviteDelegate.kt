/*
 * Binds place invites in the same notifications list as the event delegate, chosen per row by
 * isForViewType. Each bind shows the inviting user's avatar and highlighted title, then the
 * place's logo, name, rating and price signs. A reward line built from the description appears
 * only when a description is present. Accept, decline, avatar and row taps go to
 * InvitesAdapterCallbacks, with the place's businessKey as the resource id.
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
import com.symeren.android.model.notifications.notifications.FeedNotification as PlaceInvite
import com.symeren.android.model.notifications.notifications.NotificationItem
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

/**
 * Unlike the event delegate, it takes no date format or calendar, because no schedule is shown.
 */
class PlaceInviteDelegate(val context: Context,
                          val callback: InvitesAdapterCallbacks,
                          val boldFont: Typeface) : AdapterDelegate<List<NotificationItem>> {

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    return PlaceInviteViewHolder(parent.inflate(R.layout.list_item_place_invite))
  }

  override fun onBindViewHolder(items: List<NotificationItem>,
                                position: Int,
                                holder: RecyclerView.ViewHolder,
                                payloads: List<Any>) {
    // The casts rely on the adapter calling this delegate only for rows where isForViewType
    // returned true.
    val viewHolder = holder as PlaceInviteViewHolder
    viewHolder.bind(items[position] as PlaceInvite)
  }

  override fun isForViewType(items: List<NotificationItem>, position: Int) = items[position] is PlaceInvite

  private inner class PlaceInviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatarView = itemView.findViewById<SimpleDraweeView>(R.id.item_place_invite_iv_user_avatar)
    private val titleView = itemView.findViewById<TypefaceTextView>(R.id.item_place_invite_tv_title)
    private val logoView = itemView.findViewById<SimpleDraweeView>(R.id.item_place_invite_iv_place_logo)
    private val placeNameView = itemView.findViewById<TypefaceTextView>(R.id.item_place_invite_tv_place_name)
    private val ratingView = itemView.findViewById<TypefaceTextView>(R.id.item_place_invite_tv_rating_value)
    private val priceView = itemView.findViewById<TypefaceTextView>(R.id.item_place_invite_tv_price)
    /**
     * These three views are looked up by the same ids the event invite layout uses, so
     * list_item_place_invite has to define views with those ids for the listeners below to attach.
     */
    private val declineButton = itemView.findViewById<TypefaceButton>(R.id.item_event_invite_btn_decline)
    private val acceptButton = itemView.findViewById<TypefaceButton>(R.id.item_event_invite_btn_accept)
    private val rewardView = itemView.findViewById<TypefaceTextView>(R.id.item_event_invite_tv_reward)

    fun bind(invite: PlaceInvite) {
      avatarView.setImageURI("https://media.example/${invite.user.avatarUrl}")
      titleView.text = invite.buildHighlightedTitle(context, boldFont)
      logoView.setImageURI("https://media.example/${invite.place.logoUrl}")
      placeNameView.text = invite.place.name
      // The rating is shown as its plain toString() text, with no number formatting.
      ratingView.text = invite.place.rating.toString()
      priceView.text = invite.place.buildPriceSigns(context)

        // Hidden when the description is null or empty.
        rewardView.visibility = when {
            invite.description.isNullOrEmpty() -> View.GONE
            else -> View.VISIBLE
        }

        when {
            // As in the event delegate, text is set only when the line is shown. A recycled holder
            // keeps its old text, hidden by the line above.
            !invite.description.isNullOrEmpty() -> rewardView.text = invite.buildDescription(context, boldFont)
        }

        // Listeners are replaced on each bind so a recycled row acts on its current invite. The
        // first argument is invite.count and the second is the place's businessKey.
        declineButton.setOnClickListener {
            callback.onResourceDeclined(invite.count, invite.place.businessKey, invite.resourceType)
        }

      acceptButton.setOnClickListener {
          // Accept passes the constant ResourceType.PLACE, while decline and row taps use
          // invite.resourceType.
          callback.onResourceAccepted(invite.count, invite.place.businessKey, ResourceType.PLACE)
      }

      // Avatar taps report the user's id, and row taps open the place by businessKey and
      // resourceType.
      avatarView.setOnClickListener { callback.onInviteClicked(invite.user.userId) }
      itemView.setOnClickListener { callback.onResourceClicked(invite.place.businessKey, invite.resourceType) }
    }
  }
}
