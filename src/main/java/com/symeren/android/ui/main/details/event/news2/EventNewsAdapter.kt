/*
 * Keeps a list of FeedItem and renders it through one NewsAdapterDelegate registered in the
 * delegates manager, which picks view types, creates holders and binds them. showItems either
 * replaces the list or appends a page. Each update method finds the first FeedNews whose rating
 * equals the given id, changes its fields in place and notifies only that position. When no item
 * matches, an update does nothing.
 */
package com.symeren.android.ui.main.details.event.news2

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

class EventNewsAdapter (context: Context, newsDelegateCallback: FeedAdapterActionListener, frequentListener: ActionInteractor.RequestListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every call to the manager receives the same items list, so positions always refer to that
     * list.
     */
    private val delegatesManager: AdapterDelegatesManager<ArrayList<FeedItem>> = AdapterDelegatesManager()
    /**
     * Both formats are built once in the device locale and shared with the delegate.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * The list is public, but changes made from outside this class send no notification.
     */
    val items : ArrayList<FeedItem> = ArrayList()

    init {
        delegatesManager.addDelegate(NewsAdapterDelegate(context, newsDelegateCallback, frequentListener, dateFormat, timeFormat))
    }

    private fun replaceItems(list: List<FeedItem>) {
        items.clear()
        items.addAll(list)
        // A full rebind, because the old and new contents are not compared.
        notifyDataSetChanged()
    }

    private fun appendItems(list: List<FeedItem>) {
        val currentSize = this.items.size
        items.addAll(list)
        // The range starts at the old size: 10 items plus a page of 5 notifies an insert at 10
        // with a count of 5.
        notifyItemRangeInserted(currentSize, list.size)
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
        return delegatesManager.onBindViewHolder(items, position, holder)
    }

    fun updateNews(news: FeedNews) {
        // Items are matched on rating against news.itemId, and then the like counts and name are
        // copied over.
        val item = items.filterIsInstance<FeedNews>().firstOrNull { it.rating == news.itemId }
        item?.let {
            it.likeCountRaw = news.likeCountValue
            it.likeCount = news.likeCount
            it.name = news.name

            // The index is looked up again in the full list, because the match was found in a
            // filtered copy.
            notifyItemChanged(items.indexOf(item))
        }
    }

    fun updateFollowStatus(newsId: Int, added: Boolean, follow: Boolean) {
        val item = items.filterIsInstance<FeedNews>().firstOrNull { it.rating == newsId }
        item?.let {
            it.likedFlag = follow
            // Both flags take the same value. The count changes only when added is false:
            // follow=true adds 1 and follow=false subtracts 1.
            it.dislikedFlag = follow
            if (!added) {
                if (follow) it.commentCount++ else it.commentCount--
            }
            notifyItemChanged(items.indexOf(item))
        }
    }

    fun updateCommentCount(newsId: Int, changeType: ChangeType) {
        val item = items.filterIsInstance<FeedNews>().firstOrNull { it.rating == newsId }
        item?.let {
            // ChangeType.ADDED is compared by identity; any other change type decrements.
            if (changeType === ChangeType.ADDED) it.viewCountRaw++ else it.viewCountRaw--
            notifyItemChanged(items.indexOf(item))
        }
    }

    fun removeItem(itemId: Int) {
        val item = items.filterIsInstance<FeedNews>().firstOrNull { it.rating == itemId }
        item?.let {
            // The position is read before removal, so notifyItemRemoved receives the old index.
            val position = items.indexOf(it)
            items.remove(it)
            notifyItemRemoved(position)
        }
    }

    fun showItems(list: List<FeedItem>, needClear: Boolean) {
        // needClear=true is meant for a first page or a refresh, and false for further pages.
        if (needClear) {
            replaceItems(list)
        } else { appendItems(list) }
    }
}
