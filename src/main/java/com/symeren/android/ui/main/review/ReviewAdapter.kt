/*
 * Shows a place's reviews in a RecyclerView and keeps its own copy of them, which callers replace,
 * extend or patch by review id. Each row looks up its review by adapter position when it is bound.
 * It fills in the avatar, name, rating, text and date, and passes avatar and name taps to the
 * listener. Like taps, and any row whose like flags differ, become cached requests that are handed
 * to the listener.
 */
package com.symeren.android.ui.main.review

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.model.Review
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.ui.widget.ExpandableTextView
import com.symeren.android.ui.widget.RatingLayout
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.onClick

class ReviewAdapter(
    val context: Context,
    val listener: ReviewListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The hosting screen supplies these callbacks: one for outgoing like requests and one for taps
     * on a review's author.
     */
    interface ReviewListener {
        fun sendRequest(request: RequestInfo)
        fun onUserClick(userId: Int)
    }

    /**
     * Every change below goes through this list and then notifies the adapter of the rows it
     * affected.
     */
    private val reviews = arrayListOf<Review>()
    /**
     * The formatters are created once and passed to each review's timestamp formatting.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ReviewViewHolder(parent.inflate(R.layout.list_item_review))
    }

    override fun getItemCount(): Int = reviews.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one view type is ever created, so this cast holds; bind reads its row from
        // adapterPosition, not from the position argument.
        val viewHolder = holder as ReviewViewHolder
        viewHolder.bind()
    }

    /**
     * Replaces the whole list and redraws every row; an empty list clears the screen.
     */
    fun setReviews(list: ArrayList<Review>) {
        reviews.clear()
        reviews.addAll(list)
        notifyDataSetChanged()
    }

    fun setLiked(reviewId: Int, value: Boolean) {
        // Only the first review with this id is changed; if none matches, nothing happens and no
        // row is refreshed.
        reviews.firstOrNull { it.reviewId == reviewId }.apply {
            this?.let {
                it.disliked = value
                notifyItemChanged(reviews.indexOf(this))
            }
        }
    }

    fun updateActions(reviewId: Int, value: Boolean, active: Boolean) {
        reviews.firstOrNull { it.reviewId == reviewId }.apply {
            this?.let {
                // Once both flags hold the same value, bind shows the score instead of sending
                // another request.
                it.disliked = active
                it.liked = active
                // The score moves only when value is false: with active true a score of 5 becomes
                // 6, and with active false it becomes 4.
                if (!value) {
                    it.score = if (active) it.score + 1  else it.score - 1
                }

                notifyItemChanged(reviews.indexOf(this))
            }
        }
    }

    fun appendReviews(list: ArrayList<Review>) {
        // The size is read before adding, so with 10 rows and 5 new ones, rows 10 to 14 are
        // reported as inserted.
        val startPosition = reviews.size
        reviews.addAll(list)
        notifyItemRangeInserted(startPosition, list.size)
    }

    private inner class ReviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivAvatar              = itemView.findViewById<SimpleDraweeView>(R.id.item_review_iv_avatar)
        private val ratingLayout          = itemView.findViewById<RatingLayout>(R.id.item_review_rating_layout)
        private val tvName                = itemView.findViewById<TypefaceTextView>(R.id.item_review_tv_name)
        private val tvReview              = itemView.findViewById<ExpandableTextView>(R.id.item_review_tv_review)
        private val llLike                = itemView.findViewById<LinearLayout>(R.id.item_review_ll_like)
        private val tvLikes               = itemView.findViewById<TypefaceTextView>(R.id.item_review_tv_like_value)
        private val tvCreatedAt           = itemView.findViewById<TypefaceTextView>(R.id.item_review_tv_created_at)

        fun bind() {
            val review = reviews[adapterPosition]
            ivAvatar.loadImage("https://media.example/${review.user?.avatarUrl}")
            ratingLayout.rating = review.likeCount
            tvName.text = review.user?.name
            tvReview.trim = review.hidden
            tvReview.text = review.text

            ivAvatar.onClick {
                review.user?.let { listener.onUserClick(it.userId) }
            }

            tvName.onClick {
                review.user?.let { listener.onUserClick(it.userId) }
            }

            // Equal flags mean nothing is pending, so the score and icon are drawn; differing
            // flags send the request from inside bind instead.
            if (review.disliked == review.liked) {
                tvLikes.text = review.formatScore(context)
                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(review.getLikeIcon(), 0, 0, 0)
            } else {
                requestLike(review)
            }

            tvCreatedAt.text = review.formatTimestamp(context, dateFormat, timeFormat)

            // Tapping a hidden review clears hidden and rebinds the row with trim off, and that
            // rebind removes this listener.
            if (review.hidden) {
                tvReview.onClick {
                    review.hidden = false
                    notifyItemChanged(adapterPosition)
                }
            } else {
                tvReview.setOnClickListener(null)
            }

            llLike.onClick {
                // The text is computed before liked flips; the icon is then redrawn from the new
                // state, and the request carries that state.
                tvLikes.text = review.toggleLike(context)
                review.liked = !review.liked
                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(review.getLikeIcon(), 0, 0, 0)
                requestLike(review)
            }
        }
    }

    private fun requestLike(review: Review) {
        // Packs the review's id, both flags, the current time and the request type into a REVIEW
        // request.
        val request = CachedResourceRequest(
            review.reviewId,
            review.disliked,
            review.liked,
            System.currentTimeMillis(),
            review.requestType,
            ResourceType.REVIEW
        )

        listener.sendRequest(request)
    }
}
