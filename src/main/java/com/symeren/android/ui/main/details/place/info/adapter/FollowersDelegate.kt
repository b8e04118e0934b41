/*
 * Renders the followers row of a place details list from a FollowersInfo item: a follower count,
 * up to four avatars, a follow toggle, a recommend button and reward text. The delegate manager
 * asks isForViewType whether a row is a FollowersInfo, onCreateViewHolder inflates the row layout,
 * and onBindViewHolder passes the holder to FollowersViewHolder.bind. bind fills the views and
 * sets the click listeners. The follow listener flips the button's selected state on screen and
 * reports it through FollowersDelegateCallback, so the button's isSelected is the state that the
 * follow, recommend and reward views all read after a click.
 */
package com.symeren.android.ui.main.details.place.info.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.place.info.adapter.icons.FollowersInfo
import com.symeren.android.ui.main.details.place.info.adapter.icons.IconProvider
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

/**
 * Keeps the context for resources, the callback that receives clicks, and a bold typeface that is
 * passed on to the highlighted reward text.
 */
class FollowersDelegate(
        val context: Context,
        val followersDelegateCallback: FollowersDelegateCallback,
        val boldFont: Typeface) : AdapterDelegate<ArrayList<IconProvider>> {

    /**
     * Following text is black and not-following text is white.
     */
    private fun resolveTextColor(isSelected: Boolean): Int =
            ContextCompat.getColor(
                    context, if (isSelected) android.R.color.black else android.R.color.white
            )

    private fun bindAvatars(itemView: View, avatars: List<String>) {
        // With no avatar URLs the whole avatar group is hidden and no image is loaded.
        if (avatars.isEmpty()) {
            itemView.findViewById<View>(R.id.place_info_lt_followers_avatars).visibility = View.GONE
            return
        }
        val followerAvatar = itemView.findViewById<View>(
                R.id.place_info_lt_followers_avatars
        )
        followerAvatar.visibility = View.VISIBLE
        val avatarViews = listOf(
                followerAvatar.findViewById<SimpleDraweeView>(R.id.follower_avatar_1),
                followerAvatar.findViewById(R.id.follower_avatar_2),
                followerAvatar.findViewById(R.id.follower_avatar_3),
                followerAvatar.findViewById(R.id.follower_avatar_4)
        )
        // Fills the four avatar views in list order and hides the rest, e.g. two URLs fill views 1
        // and 2, and drop(2) hides views 3 and 4.
        avatars.forEachIndexed { index, url ->
            avatarViews[index].setImageURI(url)
            avatarViews[index].visibility = View.VISIBLE
        }
        avatarViews.drop(avatars.size).forEach { it.visibility = View.GONE }
    }


    /**
     * Sets every follow-state visual from one flag: the button's selected state, the text colour,
     * the upper-cased label and the left check icon. It runs on bind and again on each click.
     */
    private fun bindFollowState(itemView: View, isFollowing: Boolean) {
        itemView.findViewById<FrameLayout>(R.id.place_info_btn_follow).isSelected = isFollowing
        itemView.findViewById<TypefaceTextView>(R.id.place_info_tv_follow).apply {
            this.setTextColor(resolveTextColor(isFollowing))

        }
        itemView.findViewById<TypefaceTextView>(R.id.place_info_tv_follow).text = getFollowText(isFollowing).toUpperCase()
        itemView.findViewById<TypefaceTextView>(R.id.place_info_tv_follow).setCompoundDrawablesWithIntrinsicBounds(
                getFollowIcon(isFollowing), 0, 0, 0
        )
    }

    private fun getFollowIcon(isFollowing: Boolean): Int =
            if (isFollowing) R.drawable.ic_check_gradient else R.drawable.ic_check

    private fun getFollowText(isFollowing: Boolean): String =
            context.getString(if (isFollowing) R.string.text_following else R.string.text_follow)


    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = FollowersViewHolder(
            parent.inflate(R.layout.list_item_place_details_info_followers)
    )

    /**
     * The cast expects the holder made by this delegate's onCreateViewHolder.
     */
    override fun onBindViewHolder(items: ArrayList<IconProvider>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as FollowersViewHolder).bind(position, items)
    }

    /**
     * Claims only rows whose item is a FollowersInfo.
     */
    override fun isForViewType(items: ArrayList<IconProvider>, position: Int): Boolean
            = items[position] is FollowersInfo


    /**
     * Inner, so it can use the outer context, callback and boldFont.
     */
    inner class FollowersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, items: ArrayList<IconProvider>) {

            val item = items[position] as FollowersInfo

            itemView.findViewById<TypefaceTextView>(
                    R.id.place_info_tv_followers
            ).text = context.getString(
                    R.string.text_people_follow_count, item.formatFollowersCount()
            )

            bindAvatars(itemView, item.followersAvatars)

            bindFollowState(itemView, item.isFollowing)

            // The recommend button only shows while the item is followed.
            itemView.findViewById<FrameLayout>(
                    R.id.place_info_btn_recommend
            ).visibility = if (item.isFollowing) View.VISIBLE else View.GONE

            // Reward text needs both non-empty text and the following state to be visible.
            itemView.findViewById<TypefaceTextView>(R.id.place_info_tv_reward).visibility =
                    if (!item.text.isNullOrEmpty() && item.isFollowing) View.VISIBLE else View.GONE

            // The text is set even while the view is hidden, so a later follow click can reveal it
            // without rebinding.
            if (!item.text.isNullOrEmpty()) {
                itemView.findViewById<TypefaceTextView>(
                        R.id.place_info_tv_reward
                ).text = item.buildHighlightedText(context, boldFont)
            }

            // The follow button is hidden whenever the item carries invite info.
            itemView.findViewById<FrameLayout>(
                    R.id.place_info_btn_follow
            ).visibility = if (item.inviteInfo == null) View.VISIBLE else View.GONE


            // Flips the visuals before notifying. The new state is read back from isSelected, then
            // used to show or hide recommend and reward. For example, an unselected button becomes
            // selected, the callback receives true, and the recommend button appears.
            itemView.findViewById<FrameLayout>(R.id.place_info_btn_follow).onClick {

                bindFollowState(
                        itemView, !itemView.findViewById<FrameLayout>(
                        R.id.place_info_btn_follow
                ).isSelected
                )

                // the button already shows the toggled state here
                followersDelegateCallback.onFollowClick(item, itemView.findViewById<FrameLayout>(
                        R.id.place_info_btn_follow
                ).isSelected)

                itemView.findViewById<FrameLayout>(R.id.place_info_btn_recommend).visibility =
                        if (itemView.findViewById<FrameLayout>(
                                R.id.place_info_btn_follow
                        ).isSelected) View.VISIBLE else View.GONE

                itemView.findViewById<TypefaceTextView>(R.id.place_info_tv_reward).visibility =
                        if (!item.text.isNullOrEmpty() &&
                                itemView.findViewById<FrameLayout>(
                                        R.id.place_info_btn_follow
                                ).isSelected) View.VISIBLE else View.GONE

            }

            // Tapping the avatar group passes the item's priority to the callback.
            itemView.findViewById<View>(R.id.place_info_lt_followers_avatars).onClick {
                followersDelegateCallback.onFollowerClick(item.priority)
            }

            itemView.findViewById<FrameLayout>(R.id.place_info_btn_recommend).onClick {
                followersDelegateCallback.onRecommendClick()
            }
        }
    }

    /**
     * Receives the row's clicks: follow toggles with the new state, avatar taps, and recommend
     * taps.
     */
    interface FollowersDelegateCallback {
        fun onFollowClick(item: FollowersInfo, isFollow: Boolean)
        fun onFollowerClick(priority: Int)
        fun onRecommendClick()
    }


}
