/*
 * Binds each FollowUser to a row with name, follower count, avatar and follow button, and reports
 * taps on the row through Callback. following holds the confirmed state and highlighted the state
 * the user wants. Tapping the button flips highlighted, redraws the button and sends a
 * CachedResourceRequest with both states to the ActionInteractor listener. Because each bind
 * compares the two states, a change that is still pending is sent again whenever its row is
 * rebound, until something sets them equal.
 */
package com.symeren.android.ui.main.explore.people.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.follow.FollowUser
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class ExplorePeopleAdapterDelegate(val context: Context, val callback: Callback, val frequentListener: ActionInteractor.RequestListener) : AdapterDelegate<List<FollowUser>> {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = FollowerViewHolder(parent.inflate(R.layout.list_item_explore_people))

    override fun onBindViewHolder(items: List<FollowUser>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as FollowerViewHolder).bind(items[position])
    }

    /**
     * Always true, so this delegate handles every position in the list.
     */
    override fun isForViewType(items: List<FollowUser>, position: Int) = true

    interface Callback {
        fun onUserClicked(user: Int)
    }

    private inner class FollowerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName = itemView.findViewById<TypefaceTextView>(R.id.item_explore_people_tv_name)
        private val tvFollowersCount = itemView.findViewById<TypefaceTextView>(R.id.item_explore_people_tv_followers_count)
        private val ivAvatar = itemView.findViewById<SimpleDraweeView>(R.id.item_explore_people_iv_avatar)
        private val btnFollow = itemView.findViewById<FrameLayout>(R.id.item_explore_people_btn_follow)
        private val tvFollow = itemView.findViewById<TypefaceTextView>(R.id.item_explore_people_tv_follow)

        fun bind(follower: FollowUser) {
            tvName.text = follower.displayName
            // The count picks the plural form and also fills the number in the text.
            val qString = context.resources.getQuantityString(R.plurals.followers_plurals, follower.followerCount, follower.followerCount)
            tvFollowersCount.text = qString
            // photoUrl is appended to a fixed prefix as it is, with no check for slashes.
            ivAvatar.setImageURI("https://media.example/" + follower.photoUrl)

            // A user marked selected gets no follow button.
            btnFollow.visibility = if (follower.selected) View.GONE else View.VISIBLE
            // The listener is set again on each bind, so a recycled row reports the id of the user
            // it now shows.
            itemView.onClick { callback.onUserClicked(follower.userId) }

            // The button is drawn on every bind; if old state (follower.following) equals new
            // (follower.highlighted) state, there is no request to send
            bindButton(follower)
            if (follower.following != follower.highlighted) {
                sendRequest(follower)
            }

            btnFollow.onClick {
                // A tap only changes highlighted; following stays as it was until the adapter
                // updates it.
                follower.highlighted = !follower.highlighted
                bindButton(follower)
                sendRequest(follower)
            }
        }

        private fun bindButton(follower: FollowUser) {
            // The selected state of the button view follows highlighted, while the text color,
            // label and left icon come from the FollowUser helper methods.
            btnFollow.isSelected = follower.highlighted
            tvFollow.textColor = follower.getButtonColor(context)
            tvFollow.text = follower.getButtonText(context)
            tvFollow.setCompoundDrawablesWithIntrinsicBounds(follower.getButtonIcon(), 0, 0, 0)
        }

        private fun sendRequest(follower: FollowUser) {
            // The request carries the id, the old state (following), the new state (highlighted),
            // the current time in milliseconds, the user's request type and ResourceType.CLIENT.
            val request = CachedResourceRequest(follower.userId, follower.following, follower.highlighted, System.currentTimeMillis(),
                    follower.requestType, ResourceType.CLIENT)
            frequentListener.onRequest(request)
        }
    }
}
