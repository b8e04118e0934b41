/*
 * Draws the event header row: the follower count, up to four avatars, a follow toggle, an invite
 * button and reward text. Clicks are reported through FollowersCallback. Each bind reads
 * everything from the item. The follow state on screen is kept in the button's isSelected flag.
 * bindFollowState sets that flag together with the label, colour and icon, so a click flips it on
 * screen before the callback is told. The stored count is changed separately, through the
 * adapter's updateFollowersState.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.event.info.adapter.item.EventHeaderItem as EventDetailsFollowers
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_event_details_info_followers.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class EventFollowersDelegate(val context: Context, val followersDelegateCallback: FollowersCallback,
                             val boldFont: Typeface) : AdapterDelegate<ArrayList<ExpandableItem>> {

    /**
     * This delegate takes a row only when the item at that position is the header type.
     */
    override fun isForViewType(items: ArrayList<ExpandableItem>, position: Int): Boolean {
        return items[position] is EventDetailsFollowers
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return FollowersViewHolder(parent.inflate(R.layout.list_item_event_details_info_followers))
    }

    override fun onBindViewHolder(items: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as FollowersViewHolder).bind(position, items)
    }

    /**
     * onFollowClick gets the item and the new selected state. onAvatarClick gets the item's rank,
     * not an adapter position.
     */
    interface FollowersCallback {

        fun onFollowClick(headerItem: EventDetailsFollowers, manualAction: Boolean)

        fun onAvatarClick(position: Int)

        fun onInviteClick()
    }

    inner class FollowersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, items: ArrayList<ExpandableItem>) {
            val item = items[position] as EventDetailsFollowers

            // The count text comes from the item's own formatting, inserted into the string
            // resource.
            itemView.event_info_tv_followers.text = context.getString(R.string.text_people_follow_count, item.formatFollowersCount())

            itemView.loadAvatars(item.followersAvatars)
            val isTicketAvailable = item.isTicketAvailable()
            // The invite button only appears when the item reports that tickets are available.
            itemView.event_info_btn_invite.visibility = if (isTicketAvailable) View.VISIBLE else View.GONE

            itemView.bindFollowState(item.showFollowers)

            val description = item.description
            val isDescriptionAvailable = description.isNullOrEmpty().not()
            // Reward text needs both a non-empty description and available tickets. If either is
            // missing the view is hidden.
            itemView.event_info_tv_reward.visibility = if (isDescriptionAvailable && isTicketAvailable) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // The text is set whenever a description exists, even when the view is hidden because
            // no tickets are available.
            if (isDescriptionAvailable) {
                itemView.event_info_tv_reward.text = item.highlightRewards(context, boldFont)
            }

            // Listeners are set again on each bind, which replaces the earlier ones, so a recycled
            // holder always acts on the item it currently shows.
            itemView.event_info_btn_follow.onClick {
                // Flips the current state. Unselected becomes true, which gives the "following"
                // label, black text and the gradient icon, and the callback then receives true.
                val manualToggle = itemView.event_info_btn_follow.isSelected.not()
                itemView.bindFollowState(manualToggle)
                val isSelected = itemView.event_info_btn_follow.isSelected
                followersDelegateCallback.onFollowClick(item, isSelected)
            }
            itemView.event_info_lt_followers_avatars.onClick {
                followersDelegateCallback.onAvatarClick(item.rank)
            }
            itemView.event_info_btn_invite.onClick { followersDelegateCallback.onInviteClick() }
        }
    }

    /**
     * The four avatar slots are fixed. The first N slots get the N URLs and the rest are hidden.
     * An empty list hides the whole avatar container.
     */
    private fun View.loadAvatars(avatars: List<String>) {
        if (avatars.isEmpty()) {
            event_info_lt_followers_avatars.visibility = View.GONE
            return
        }
        event_info_lt_followers_avatars.visibility = View.VISIBLE
        val avatarsViews = arrayListOf(
            event_info_lt_followers_avatars.follower_avatar_1,
            event_info_lt_followers_avatars.follower_avatar_2,
            event_info_lt_followers_avatars.follower_avatar_3,
            event_info_lt_followers_avatars.follower_avatar_4
        )

        avatars.forEachIndexed { index, url ->
            avatarsViews[index].visibility = View.VISIBLE
            avatarsViews[index].setImageURI(url)
        }

        // Leftover slots are hidden because a recycled row may have shown them before. With 2
        // URLs, slots 1 and 2 show and drop(2) hides slots 3 and 4.
        avatarsViews.drop(avatars.size).forEach { it.visibility = View.GONE }
    }

    /**
     * Black text for the selected state, white otherwise.
     */
    private fun getTextColor(manualAction: Boolean): Int {
        return ContextCompat.getColor(context, if (manualAction) android.R.color.black else android.R.color.white)
    }

    private fun getFollowIcon(manualAction: Boolean): Int {
        return if (manualAction) R.drawable.ic_check_gradient else R.drawable.ic_check
    }

    private fun getFollowText(manualAction: Boolean): String {
        return context.getString(if (manualAction) R.string.text_following else R.string.text_follow)
    }

    /**
     * The label, colour and icon always change together with isSelected. The click handler reads
     * isSelected back as the current state.
     */
    private fun View.bindFollowState(manualAction: Boolean) {
        event_info_btn_follow.isSelected = manualAction
        event_info_tv_follow.textColor = getTextColor(manualAction)
        event_info_tv_follow.text = getFollowText(manualAction).toUpperCase()
        val drawable = getFollowIcon(manualAction)
        event_info_tv_follow.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
    }
}
