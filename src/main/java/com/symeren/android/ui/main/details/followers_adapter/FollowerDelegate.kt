/*
 * Renders follower rows in a RecyclerView and drives a follow toggle on each row. The delegate
 * claims any position holding a Follower, inflates the row layout and hands binding to an inner
 * view holder. Binding fills the avatar, name and button. Whenever the stored following flag and
 * the chosen highlighted flag disagree, binding passes a CachedResourceRequest to the
 * frequent-actions listener. A tap on the row reports the user id to the FollowClickListener,
 * while a tap on the button flips highlighted and sends a request at once.
 */
package com.symeren.android.ui.main.details.followers_adapter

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
import com.symeren.android.model.follow.FollowUser as Follower
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class FollowerDelegate(val context: Context, val listener: FollowClickListener, val frequentListener: ActionInteractor.RequestListener) : AdapterDelegate<List<Any>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = parent.inflate(R.layout.list_item_follower)
        return FollowerViewHolder(itemView)
    }

    /**
     * The cast works only because the adapter routes a position here after isForViewType accepted
     * it as a Follower.
     */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as FollowerViewHolder).bind(items[position] as Follower)
    }

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return items[position] is Follower
    }

    interface FollowClickListener {

        fun onFollowClick(userId: Int)
    }

    private inner class FollowerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView: SimpleDraweeView
        private val nameView: TypefaceTextView
        private val followButton: FrameLayout
        private val followTextView: TypefaceTextView

        /**
         * Set at the start of every bind, before the row listener is attached, so the shared click
         * listener always reads the follower currently shown.
         */
        private lateinit var follower: Follower

        /**
         * Created once per holder and reused across binds; it reads the follower field at click
         * time rather than capturing one item.
         */
        private val clickListener = View.OnClickListener {
            listener.onFollowClick(follower.userId)
        }

        init {
            imageView = itemView.findViewById(R.id.item_followers_iv)
            nameView = itemView.findViewById(R.id.item_followers_tv_name)
            followButton = itemView.findViewById(R.id.item_followers_btn_follow)
            followTextView = itemView.findViewById(R.id.item_followers_tv_follow)
        }

        fun bind(follower: Follower) {
            this.follower = follower

            imageView.setImageURI("https://app.example/" + follower.photoUrl)
            nameView.text = follower.displayName
            // Rows marked selected hide the follow button, but bind still updates the button and
            // can still resend a request for them.
            followButton.visibility = if (follower.selected) View.GONE else View.VISIBLE
            itemView.setOnClickListener(clickListener)

            // following is the stored state and highlighted the one the user chose; the button is
            // drawn on every bind, and while they differ, binding sends the request again.
            updateFollowButton(follower)
            if (follower.following != follower.highlighted) {
                sendFollowRequest(follower)
            }

            // Example: with following false and highlighted false, a tap makes highlighted true,
            // redraws the button and sends a request carrying following false and highlighted
            // true; following changes only when the adapter's setFollowState updates the item.
            followButton.setOnClickListener {
                follower.highlighted = !follower.highlighted
                updateFollowButton(follower)
                sendFollowRequest(follower)
            }
        }

        private fun updateFollowButton(follower: Follower) {
            followButton.isSelected = follower.highlighted
            followTextView.setTextColor(follower.getButtonColor(context))
            followTextView.text = follower.getButtonText(context)

            followTextView.setCompoundDrawablesWithIntrinsicBounds(follower.getButtonIcon(), 0, 0, 0)
        }

        /**
         * Packs the user id, the stored and chosen flags, the current time, the follower's request
         * type and the CLIENT resource type; nothing here waits for a result.
         */
        private fun sendFollowRequest(follower: Follower) {
            frequentListener.onRequest(
                    CachedResourceRequest(
                            follower.userId,
                            follower.following,
                            follower.highlighted,
                            System.currentTimeMillis(),
                            follower.requestType, ResourceType.CLIENT
                    )
            )
        }
    }
}
