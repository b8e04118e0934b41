/*
 * Holds the mixed item list of a news details screen and passes view type, creation and binding to
 * an AdapterDelegatesManager with header, web view and likes delegates. Each update method finds
 * the first NewsAttachment and the first ReactionState in the list. If either is missing it
 * returns without changes; otherwise it changes fields on those shared objects in place and
 * redraws only the reaction row. The news property builds a FeedNews back from the same two
 * objects. Until setItems fills the list, every update does nothing and news is null.
 */
package com.symeren.android.ui.main.details.news.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.ui.main.details.news.adapter.attachment.NewsAttachment
import com.symeren.android.ui.main.details.news.adapter.attachment.ReactionState

class NewsDetailsAdapter(context: Context, interactorListener: ActionInteractor.RequestListener,
                         newsDetailsHeaderCallback: HeaderDelegate.HeaderCallback,
                         newsDetailsWebViewCallback: WebViewDelegate.WebViewCallback,
                         actionsCallback: LikesDelegate.LikesCallback)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled only by setItems. The delegates read it by position, and the update methods change
     * its elements in place.
     */
    private val items: MutableList<Any> = mutableListOf()

    /**
     * The delegates claim items by class: NewsAttachment goes to the header, MediaItem to the web
     * view, and ReactionState to the likes row.
     */
    private val delegateManager: AdapterDelegatesManager<List<Any>> =
            AdapterDelegatesManager<List<Any>>().run {
                addDelegate(HeaderDelegate(newsDetailsHeaderCallback))
                addDelegate(WebViewDelegate(newsDetailsWebViewCallback))
                addDelegate(LikesDelegate(context, interactorListener, actionsCallback))
                this
            }

    override fun getItemCount(): Int =
            items.size

    override fun getItemViewType(position: Int): Int =
            delegateManager.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegateManager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            delegateManager.onBindViewHolder(items, position, holder)

    /**
     * ADDED adds one to the comment count and any other change type subtracts one. For example, a
     * baseCount of 4 becomes 5. The attachment's duration follows the new value, but only the
     * reaction row is redrawn.
     */
    fun updateCommentCount(changeType: ChangeType) {
        val content = items.filterIsInstance<NewsAttachment>().firstOrNull() ?: return
        val news = items.filterIsInstance<ReactionState>().firstOrNull() ?: return
        with(news) {
            baseCount = if (changeType == ChangeType.ADDED) baseCount + 1 else baseCount - 1
            with(content) {
                duration = baseCount
                notifyItemChanged(items.indexOf(news))
            }
        }
    }

    /**
     * Copies server values into both objects. The view count goes to duration and baseCount,
     * isDisliked goes to playable, cached and both flags, and likeCountValue goes to fileSize and
     * count.
     */
    fun updateNews(news: FeedNews) {
        val content = items.filterIsInstance<NewsAttachment>().firstOrNull() ?: return
        val reaction = items.filterIsInstance<ReactionState>().firstOrNull() ?: return
        with(content) {
            duration = news.viewCountRaw
            with(reaction) {
                baseCount = news.viewCountRaw
                content.playable = news.isDisliked
                content.cached = content.playable
                disliked = news.isDisliked
                // liked is copied from disliked, so the flags match. LikesDelegate.bind needs that
                // to draw the count instead of sending a request.
                liked = disliked
                fileSize = news.likeCountValue
                count = news.likeCountValue
                notifyItemChanged(items.indexOf(reaction))
            }
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setItems(items: List<Any>) = with(this) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Both flags are set to isLiked. The count moves only when commentsChanged is false. For
     * example, a count of 10 becomes 11 for a like and 9 for an unlike, and fileSize follows it.
     */
    fun updateLikes(commentsChanged: Boolean, isLiked: Boolean) {
        val content = items.filterIsInstance<NewsAttachment>().firstOrNull() ?: return
        val reaction = items.filterIsInstance<ReactionState>().firstOrNull() ?: return
        with(content) {
            playable = isLiked
            cached = isLiked
            with(reaction) {
                liked = isLiked
                disliked = isLiked
                if (!commentsChanged) {
                    count = if (isLiked) count + 1 else count - 1
                    fileSize = count
                }
                notifyItemChanged(items.indexOf(reaction))
            }
        }
    }

    /**
     * Sets playable and both flags to the same value, leaving cached and all counts as they were.
     */
    fun updateLiked(liked: Boolean) {
        val content = items.filterIsInstance<NewsAttachment>().firstOrNull() ?: return
        val reaction = items.filterIsInstance<ReactionState>().firstOrNull() ?: return
        with(content) {
            playable = liked
            with(reaction) {
                disliked = liked
                this.liked = disliked
                notifyItemChanged(items.indexOf(reaction))
            }
        }
    }

    /**
     * Returns null until both the reaction and the attachment are present. The title comes from
     * the attachment, and everything else comes from the reaction state.
     */
    val news: FeedNews? get() {
        val communityPost = items.filterIsInstance<ReactionState>().firstOrNull() ?: return null
        val newsAttachment = items.filterIsInstance<NewsAttachment>().firstOrNull() ?: return null
        return with(communityPost) {
            FeedNews(position, name = newsAttachment.title, disliked = disliked, liked = liked,
                    likeCount = count, viewCount = baseCount)
        }
    }
}
