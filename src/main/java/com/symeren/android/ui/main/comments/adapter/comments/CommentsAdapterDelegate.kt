/*
 * Inflates and binds the comment row for every position of the list it is given, since
 * isForViewType accepts all items. Binding shows the avatar, name, timestamp, like state and the
 * message, with clickable mention and web-link spans. Taps on the name, avatar, message, reply,
 * more and mention spans go to CommentActionListener, while a like tap updates the row locally and
 * sends a CachedResourceRequest through RequestListener. Each holder keeps the bound comment in a
 * field so that its shared click listeners act on whichever comment it currently shows.
 */
package com.symeren.android.ui.main.comments.adapter.comments

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.util.PatternsCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.comment.Comment
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.widget.ExpandableTextView
import com.symeren.android.ui.widget.LinkClickableSpan
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.enableLinkMovement
import com.symeren.android.util.inflate
import com.symeren.android.util.setSpanOnMatches
import com.symeren.android.util.setSpansOnMatches
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat
import java.util.regex.Pattern

class CommentsAdapterDelegate(
        val context: Context,
        val interactorRequestListener: RequestListener,
        val callback: CommentActionListener,
        val dateFormat: SimpleDateFormat,
        val timeFormat: SimpleDateFormat,
        val webSpanCallback: LinkClickableSpan.OnLinkClickListener,
        val pattern: Pattern
) : AdapterDelegate<List<Comment>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = CommentViewHolder(parent.inflate(R.layout.list_item_comment))

    /**
     * Payloads are ignored, so every bind redraws the whole row; the cast holds because
     * onCreateViewHolder only ever builds CommentViewHolder.
     */
    override fun onBindViewHolder(items: List<Comment>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) = (holder as CommentViewHolder).bind(items[position])

    /**
     * Returning true for every position makes this the only view type the manager uses for the
     * list.
     */
    override fun isForViewType(items: List<Comment>, position: Int) = true

    private inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatarView = itemView.findViewById(R.id.item_comment_iv_avatar) as SimpleDraweeView
        private val tvName = itemView.findViewById(R.id.item_comment_tv_user_name) as TypefaceTextView
        private val tvMessage = itemView.findViewById(R.id.item_comment_tv_message) as ExpandableTextView
        private val llLike = itemView.findViewById(R.id.item_comment_ll_like) as LinearLayout
        private val tvLikes = itemView.findViewById(R.id.item_comment_tv_like_value) as TypefaceTextView
        private val tvCreatedAt = itemView.findViewById(R.id.item_comment_tv_created_at) as TypefaceTextView
        private val btnReply = itemView.findViewById(R.id.item_comment_btn_reply) as TypefaceTextView
        private val ivMore = itemView.findViewById(R.id.item_comment_iv_more) as ImageView
        /**
         * Set first in bind; the two listeners below are created once per holder and read this
         * field at click time, so they follow the holder when it is recycled.
         */
        private lateinit var comment: Comment
        private val userClickListener = View.OnClickListener {
            callback.onUserClick(comment.position)
        }
        private val expandClickListener = View.OnClickListener {
            callback.onMessageClick(comment.commentId)
        }

        /**
         * Mention spans come from the given pattern and link spans from PatternsCompat.WEB_URL;
         * each span keeps the spannable so it can find its own text on click.
         */
        private fun linkify(text: String?): SpannableString {
            val formatted = SpannableString(text)
            formatted.setSpansOnMatches(pattern, { MentionSpan(formatted) })
            formatted.setSpanOnMatches(PatternsCompat.WEB_URL, { LinkClickableSpan(formatted, webSpanCallback) })
            return formatted
        }

        fun bind(comment: Comment) {
            this.comment = comment
            // The avatar path is appended to a fixed host prefix, so avatarUrl is expected to be a
            // relative path.
            avatarView.setImageURI("https://app.example/" + comment.avatarUrl)
            tvName.text = comment.userFullName
            // flagged both trims the message and, further down, attaches the expand listener;
            // setting null there clears a listener left by a previous comment on a recycled
            // holder.
            tvMessage.trim = comment.flagged
            tvMessage.enableLinkMovement()
            tvMessage.text = linkify(comment.message)
            tvCreatedAt.text = comment.formatTimestamp(context, dateFormat, timeFormat)
            tvMessage.setOnClickListener(if (comment.flagged) expandClickListener else null)
            // Only show the stored state when both flags agree; otherwise send the vote request
            if (comment.disliked == comment.liked) {
                tvLikes.text = comment.getLikeCountText(context)
                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(comment.getLikeIcon(), 0, 0, 0)
            } else {
                requestLike(comment)
            }

            tvName.setOnClickListener(userClickListener)
            avatarView.setOnClickListener(userClickListener)

            // Like, reply and more listeners are replaced on every bind and capture this bind's
            // comment parameter, so a recycled holder never acts on its previous comment.
            llLike.onClick {
                // The count text is taken before the liked flag is toggled
                tvLikes.text = comment.toggleLike(context)
                // Only liked flips, so if the flags agreed before the tap they now differ; until
                // the adapter aligns them, each rebind of this row sends the request again.
                comment.liked = !comment.liked
                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(comment.getLikeIcon(), 0, 0, 0)
                requestLike(comment)
            }

            btnReply.onClick {
                // The author's userName is passed with an @ prefix, ready to be inserted as a
                // mention.
                callback.onReplyClick("@${comment.userName}")
            }

            ivMore.onClick {
                callback.onMoreClick(comment.commentId, comment.verified, comment.message)
            }
        }

        /**
         * The request carries both flags, the vote type and the current time in milliseconds, and
         * is tagged as a COMMENT resource.
         */
        private fun requestLike(comment: Comment) {
            val commentCachedResourceRequest = CachedResourceRequest(comment.commentId,
                    comment.disliked,
                    comment.liked,
                    System.currentTimeMillis(),
                    comment.voteType,
                    ResourceType.COMMENT
            )
            interactorRequestListener.onRequest(commentCachedResourceRequest)
        }
    }

    /**
     * Receives every user action from a row; the adapter's owner supplies it and decides what each
     * tap does.
     */
    interface CommentActionListener {
        fun onMessageClick(commentId: Int)
        fun onMoreClick(commentId: Int, verified: Boolean, message: String)
        fun onMentionClick(name: String)
        fun onUserClick(position: Int)
        fun onReplyClick(userName: String)
    }

    private inner class MentionSpan(private val spannable: Spannable) : ClickableSpan() {
        override fun onClick(view: View) {
            // The span looks up its own start and end in the spannable at click time, then trims
            // whitespace and removes every @, so " @user" reaches onMentionClick as "user".
            val clicked = spannable.subSequence(spannable.getSpanStart(this), spannable.getSpanEnd(this)).toString()
            callback.onMentionClick(clicked.trim().replace("@", ""))
        }

        /**
         * Mentions are drawn in the purple color resource without the default underline that
         * ClickableSpan applies.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context, R.color.color_purple)
            ds.isUnderlineText = false
        }
    }

}
