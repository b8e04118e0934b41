/*
 * Backs a RecyclerView of feed items and hands view creation and binding to a delegate manager
 * that holds a single event delegate. setEvents and addEvents replace or extend the list. The
 * per-event methods find the first FeedEvent whose rating equals the given id, change it in place
 * and refresh only its row. getItems exposes the same list, so any outside change needs a matching
 * notify call.
 */
package com.symeren.android.ui.main.explore.events.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.ui.main.feed.adapter.FeedAdapterCallback
import com.symeren.android.ui.main.feed.adapter.FeedEventAdapter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class EventListAdapter(context: Context, eventDelegateCallback: FeedAdapterCallback, interactorListener: ActionInteractor.RequestListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: ArrayList<FeedItem> = ArrayList()
    private val holderHelper: AdapterDelegatesManager<ArrayList<FeedItem>> = AdapterDelegatesManager()

    /**
     * Both formatters are built once and handed to the event delegate, so every row formats with
     * the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    init {
        holderHelper.addDelegate(FeedEventAdapter(context, eventDelegateCallback, interactorListener, dateFormat, timeFormat))
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = holderHelper.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            holderHelper.onBindViewHolder(items, position, holder)

    /**
     * Replaces everything and redraws all rows; an empty list leaves the screen empty.
     */
    fun setEvents(list: ArrayList<FeedEvent>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addEvents(list: ArrayList<FeedEvent>) {
        // The size taken before addAll is where the new rows start: 10 held plus 5 new gives
        // notifyItemRangeInserted(10, 5).
        val size = items.size
        items.addAll(list)
        notifyItemRangeInserted(size, list.size)
    }

    fun getItems() = items

    /**
     * Copies display fields onto the instance already held rather than swapping objects, so
     * indexOf still finds its row; if no rating matches, nothing changes and nothing is notified.
     */
    fun updateEvent(event: FeedEvent) {
        val itemId = event.itemId
        items.filterIsInstance<FeedEvent>().firstOrNull { it.rating == itemId }?.let {
            it.name = event.name
            it.likeCountRaw = event.likeTotal
            it.dislikedFlag = event.isDisliked
            it.likedFlag = it.isDisliked
            it.ticketButtonStatus = event.ticketButtonStatus
            it.viewCountRaw = event.viewCountRaw
            notifyItemChanged(items.indexOf(it))
        }
    }

    fun setLikedState(id: Int, isDisliked: Boolean, isLiked: Boolean) {
        items.filterIsInstance<FeedEvent>().firstOrNull { it.rating == id }?.let {
            it.setLiked(isLiked)
            it.setFollowed(isLiked)
            // Only when not disliked does commentCount follow the like: 4 becomes 5 on like and 3
            // on unlike.
            if (!isDisliked) it.commentCount = if (isLiked) it.commentCount + 1 else it.commentCount - 1
            notifyItemChanged(items.indexOf(it))
        }
    }

    fun changeCount(id: Int, changeType: ChangeType) {
        items.filterIsInstance<FeedEvent>().firstOrNull { it.rating == id }?.let {
            var count = it.viewCountRaw
            // ADDED raises viewCountRaw by one and any other change type lowers it, so 7 becomes 8
            // or 6.
            if (changeType == ChangeType.ADDED) count++ else count--
            it.viewCountRaw = count
            notifyItemChanged(items.indexOf(it))
        }
    }

    fun removeEvent(id: Int) {
        items.filterIsInstance<FeedEvent>().firstOrNull { it.rating == id }?.let {
            // The position is read before removal, because after remove the item is no longer in
            // the list to be found.
            val position = items.indexOf(it)
            items.remove(it)
            notifyItemRemoved(position)
        }
    }

    fun setTicketStatus(id: Int, ticketButtonStatus: TicketButtonStatus) {
        items.filterIsInstance<FeedEvent>().firstOrNull { it.rating == id }?.let {
            it.ticketButtonStatus = ticketButtonStatus
            notifyItemChanged(items.indexOf(it))
        }
    }

}
