/*
 * Renders the reactions row for a ReactionState item, showing a like count, a comment count and a
 * timestamp, and turns taps into callbacks or like requests. A tap on the comment area calls
 * LikesCallback. A tap on the like area changes the shown count and icon, flips liked, and sends a
 * CachedResourceRequest through the ActionInteractor listener. Bind also sends a request on its
 * own when disliked and liked differ. The ReactionState objects are changed in place, so
 * NewsDetailsAdapter sees these changes in the list it holds.
 */
package com.symeren.android.ui.main.details.news.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.main.details.news.adapter.attachment.ReactionState
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick

/**
 * The constructor context formats counts and timestamps and looks up the comment icon padding.
 */
class LikesDelegate(val context: Context, val interactorListener: ActionInteractor.RequestListener,
                    val callback: LikesCallback) : AdapterDelegate<List<Any>> {

    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            LikesViewHolder(parent.inflate(R.layout.list_item_news_details_likes))

    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        (holder as LikesViewHolder).bind(items, position)
    }

    override fun isForViewType(items: List<Any>, position: Int): Boolean =
            items[position] is ReactionState

    inner class LikesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val likeContainer: FrameLayout =
                itemView.findViewById(R.id.item_news_details_actions_fl_like)
        private val likesText: TypefaceTextView =
                itemView.findViewById(R.id.item_news_details_likes_tv_like_value)
        private val createdAtText: TypefaceTextView =
                itemView.findViewById(R.id.item_news_details_actions_tv_created_at)
        private val commentContainer: LinearLayout =
                itemView.findViewById(R.id.item_news_details_actions_ll_comment)
        private val commentsText: TypefaceTextView =
                itemView.findViewById(R.id.item_news_details_actions_tv_comment_value)

        fun bind(items: List<Any>, position: Int) {
            val reaction = items[position] as ReactionState
            createdAtText.text = reaction.formatTimestamp(context, dateFormat, timeFormat)

            // The count and like icon are drawn from the state only when both flags agree. The
            // adapter's update methods always leave them equal.
            if (reaction.disliked == reaction.liked) {
                likesText.text = reaction.formatCount(context)
                likesText.setCompoundDrawablesRelativeWithIntrinsicBounds(reaction.likeIcon, 0, 0, 0)
            } else {
                // The two like flags differ, so the current state is sent again
                sendLikeFrom(reaction)
            }

            // Padding is applied only when there is a comment count to show. An empty string gets
            // 0, so the icon is not pushed away from nothing.
            val commentsCount = reaction.formatBaseCount(context)
            commentsText.compoundDrawablePadding = if (commentsCount.isNotEmpty()) {
                context.dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
            } else {
                0
            }
            commentsText.text = commentsCount

            commentContainer.onClick {
                // reaction.position comes from the state object, not the adapter position, so it
                // keeps naming the same resource even if the row moves.
                callback.onLikesClicked(reaction.position, ResourceType.NEWS)
            }
            likeContainer.onClick {
                // toggleLike runs before liked is flipped, so it sees the old value. The icon and
                // the request are read after the flip and carry the new one. disliked is not
                // changed, so after a tap the flags can differ, and the next bind takes the else
                // branch.
                likesText.text = reaction.toggleLike(context)
                reaction.liked = !reaction.liked
                likesText.setCompoundDrawablesRelativeWithIntrinsicBounds(reaction.likeIcon, 0, 0, 0)
                sendLikeFrom(reaction)
            }
        }

        /**
         * Builds the request from the state's position, both flags and requestType, plus the
         * current time in milliseconds, and always tags it as NEWS.
         */
        private fun sendLikeFrom(reaction: ReactionState) {
            with(reaction) {
                interactorListener.onRequest(CachedResourceRequest(
                        position, disliked, liked, System.currentTimeMillis(), requestType, ResourceType.NEWS))
            }
        }
    }

    interface LikesCallback {
        fun onLikesClicked(position: Int, resourceType: ResourceType)
    }
}
