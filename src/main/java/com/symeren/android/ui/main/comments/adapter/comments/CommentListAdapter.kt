/*
 * Holds the comment rows of a RecyclerView and passes view type, holder creation and binding to an
 * AdapterDelegatesManager that has one CommentsAdapterDelegate registered in init. The adapter
 * owns a private mutable list, and the delegate reads it by position on every bind. Update methods
 * change a Comment or the list in place, then issue the matching notify call so only the affected
 * rows rebind. Like, collapse and remove calls act on the first comment with the given commentId
 * and do nothing when none matches.
 */
package com.symeren.android.ui.main.comments.adapter.comments

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.comment.Comment
import com.symeren.android.ui.widget.LinkClickableSpan
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

class CommentListAdapter(context: Context,
                         interactorListener: RequestListener,
                         commentsDelegateCallback: CommentsAdapterDelegate.CommentActionListener,
                         webSpanCallback: LinkClickableSpan.OnLinkClickListener,
                         pattern: Pattern
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Both formats are built once and handed to the delegate, so every bound row shares the same
     * instances: a day, short month and four-digit year, plus a 24-hour time.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val delegatesManager = AdapterDelegatesManager<List<Comment>>()
    private val comments: MutableList<Comment> = ArrayList()

    init {
        delegatesManager.addDelegate(CommentsAdapterDelegate(context, interactorListener, commentsDelegateCallback, dateFormat, timeFormat, webSpanCallback, pattern))
    }

    override fun getItemCount() = comments.size

    override fun getItemViewType(position: Int) = delegatesManager.getItemViewType(comments, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegatesManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = delegatesManager.onBindViewHolder(comments, position, holder)

    /**
     * Only disliked is written here, so if liked then differs, the next bind of this row sends a
     * vote request instead of showing the stored state.
     */
    fun setLiked(commentId: Int, liked: Boolean) {
        val item = comments.firstOrNull { it.commentId == commentId }
        if (item != null) {
            item.disliked = liked
            notifyItemChanged(comments.indexOf(item))
        }
    }

    /**
     * Sets disliked and liked to the same value, so the next bind shows the stored state; unless
     * skipCount is set, the count moves by one, e.g. likeCount 4 becomes 5 when liked is true and
     * 3 when false.
     */
    fun setLikeState(commentId: Int, skipCount: Boolean, liked: Boolean) {
        val item = comments.firstOrNull { it.commentId == commentId }
        if (item != null) {
            item.disliked = liked
            item.liked = liked
            if (!skipCount) {
                item.likeCount = if (liked) item.likeCount.plus(1) else item.likeCount.minus(1)
            }
            notifyItemChanged(comments.indexOf(item))
        }
    }

    fun setComments(data: List<Comment>) {
        comments.clear()
        comments.addAll(data)
        notifyDataSetChanged()
    }

    fun prependComment(comment: Comment) {
        comments.add(0, comment)
        notifyItemInserted(0)
    }

    fun appendComments(data: List<Comment>) {
        // Read before addAll so the inserted range starts at the old end: with 10 rows and 5 new
        // ones, positions 10 to 14 are notified; an empty list notifies a range of zero.
        val startPosition = comments.size
        comments.addAll(data)
        notifyItemRangeInserted(startPosition, data.size)
    }

    fun collapseReplies(commentId: Int) {
        val comment = comments.firstOrNull { it.commentId == commentId }
        if (comment != null) {
            // The delegate trims the message and attaches the expand click only while flagged is
            // true, so clearing it shows the full text with no expand listener.
            comment.flagged = false
            notifyItemChanged(comments.indexOf(comment))
        }
    }

    fun removeComment(commentId: Int) {
        val comment = comments.firstOrNull { it.commentId == commentId }
        if (comment != null) {
            // The index must be read before removal, since the comment has no position in the list
            // afterwards.
            val position = comments.indexOf(comment)
            comments.remove(comment)
            notifyItemRemoved(position)
        }
    }
}
