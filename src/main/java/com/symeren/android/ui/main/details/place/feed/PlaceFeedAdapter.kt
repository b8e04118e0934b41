/*
 * A RecyclerView adapter keeps a list of FeedItem and hands view typing, view creation and binding
 * to an AdapterDelegatesManager that holds one NewsAdapterDelegate. The update and remove methods
 * find a FeedNews whose rating equals the given id, change it in place and notify only that
 * position. Both update and remove do nothing when no item matches. setItems either rebuilds the
 * whole list or appends to it, and each path sends its own change notification.
 */
package com.symeren.android.ui.main.details.place.feed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.ui.main.feed.adapter.FeedAdapterActionListener
import com.symeren.android.ui.main.feed.adapter.NewsAdapterDelegate
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class PlaceFeedAdapter(
    context: Context,
    newsDelegateCallback: FeedAdapterActionListener,
    frequentListener: ActionInteractor.RequestListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegatesManager: AdapterDelegatesManager<ArrayList<FeedItem>> =
        AdapterDelegatesManager()
    private val items = arrayListOf<FeedItem>()

    /**
     * Both formats are built once here and passed to the delegate, so every bound row shares the
     * same instances and uses the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    init {
        delegatesManager.addDelegate(
            NewsAdapterDelegate(
                context,
                newsDelegateCallback,
                frequentListener,
                dateFormat,
                timeFormat
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    /**
     * Liked and followed are both set to byUser. When onlyLike is false, commentCount also moves
     * by one, for example 5 becomes 6 if byUser is true and 4 if it is false. The position passed
     * on comes from the full items list, so rows that are not news count toward it.
     */
    fun updateLikeState(newsId: Int, onlyLike: Boolean, byUser: Boolean) {
        items
            .filterIsInstance<FeedNews>()
            .find { it.rating == newsId }
            ?.run {
                setLiked(byUser)
                setFollowed(byUser)
                if (!onlyLike)
                    commentCount = if (byUser) commentCount + 1 else commentCount - 1
                notifyItemChanged(items.indexOf(this))
            }
    }

    /**
     * ADDED raises viewCountRaw by one, and any other ChangeType lowers it by one.
     */
    fun updateCommentCount(newsId: Int, changeType: ChangeType) {
        items
            .filterIsInstance<FeedNews>()
            .find { it.rating == newsId }
            ?.run {
                viewCountRaw = if (changeType == ChangeType.ADDED) {
                    viewCountRaw + 1
                } else {
                    viewCountRaw - 1
                }
                notifyItemChanged(items.indexOf(this))
            }
    }

    /**
     * Fields from newNews are copied onto the stored item that has the same rating, and newNews
     * itself is never added to the list.
     */
    fun onContentClick(newNews: FeedNews) {
        items
            .filterIsInstance<FeedNews>()
            .find { it.rating == newNews.rating }
            ?.run {
                likeCountRaw = newNews.likeCountValue
                likedFlag = newNews.isDisliked
                dislikedFlag = newNews.isDisliked
                name = newNews.name
                notifyItemChanged(items.indexOf(this))

            }
    }

    fun setItems(
        items: List<FeedItem>,
        replace: Boolean
    ) {

        if (replace) {
            replaceItems(items)
        } else {
            appendItems(items)
        }
    }

    /**
     * This returns the live backing list rather than a copy, so changes made through it send no
     * adapter notifications.
     */
    fun getItems() = items

    private fun replaceItems(items: List<FeedItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * The old size is read before addAll so the inserted range starts at the previous end. With 10
     * items and 3 new ones, the call is notifyItemRangeInserted(10, 3).
     */
    private fun appendItems(items: List<FeedItem>) {
        val itemCount = this.items.size
        this.items.addAll(items)
        notifyItemRangeInserted(itemCount, items.size)
    }

    fun removeNews(newsId: Int) {
        items
            .filterIsInstance<FeedNews>()
            .find { it.rating == newsId }
            ?.run {
                // The index is taken before removal because indexOf returns -1 once the item is
                // gone.
                val indexOf = items.indexOf(this)
                items.remove(this)
                notifyItemRemoved(indexOf)
            }
    }
}
