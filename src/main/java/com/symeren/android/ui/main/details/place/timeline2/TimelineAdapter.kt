/*
 * A RecyclerView adapter that keeps an ordered list of FeedItem and hands view typing, holder
 * creation and binding to an AdapterDelegatesManager with one FeedEventAdapter delegate.
 * submitEvents either replaces or extends the list. Each update method finds the first FeedEvent
 * whose rating equals the given id, changes that object in place and notifies only its position,
 * so the list order is unchanged.
 */
package com.symeren.android.ui.main.details.place.timeline2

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
import java.util.Locale

class TimelineAdapter(
    context: Context,
    eventDelegateCallback: FeedAdapterCallback,
    interactorListener: ActionInteractor.RequestListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list passed to the delegates on every bind; the positions in it are the ones
     * reported by the notify calls.
     */
    private val items = ArrayList<FeedItem>()

    // Dependencies
    private val delegates = AdapterDelegatesManager<ArrayList<FeedItem>>()

    /**
     * Both formats are created once with the default locale at construction and shared with
     * FeedEventAdapter, so a later locale change does not reach them.
     */
    private val dateFormat: SimpleDateFormat
    private val timeFormat: SimpleDateFormat

    init {

        dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

        delegates.addDelegate(
            FeedEventAdapter(
                context,
                eventDelegateCallback,
                interactorListener,
                dateFormat,
                timeFormat
            )
        )

    }

    /**
     * Clears and refills the list, then redraws everything because old and new positions cannot be
     * matched.
     */
    private fun setItems(list: ArrayList<FeedEvent>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The inserted range starts at the old size; for example, 10 items plus 5 new ones reports
     * positions 10 through 14.
     */
    private fun appendItems(list: ArrayList<FeedEvent>) {
        val prevSize = items.size
        items.addAll(list)
        notifyItemRangeInserted(prevSize, list.size)
    }


    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return delegates.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegates.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(items, position, holder)
    }

    /**
     * Does nothing when no event's rating matches; otherwise it moves viewCountRaw by one, for
     * example from 7 to 8 for ADDED and from 7 to 6 for any other ChangeType.
     */
    fun updateCommentCount(id: Int, changeType: ChangeType) {
        val objects = items.filterIsInstance<FeedEvent>()

        objects.firstOrNull { it.rating == id }?.let {

            var view_count = it.viewCountRaw

            if (changeType == ChangeType.ADDED)
                view_count += 1
            else
                view_count -= 1

            it.viewCountRaw = view_count

            // The position comes from the full list, because indexes in the filtered list shift
            // when non-event items come first.
            notifyItemChanged(items.indexOf(it))
        }
    }

    fun updateTicketButtonStatus(id: Int, ticketButtonStatus: TicketButtonStatus) {
        val objects = items.filterIsInstance<FeedEvent>()
        objects.firstOrNull { it.rating == id }?.let {
            it.ticketButtonStatus = ticketButtonStatus
            notifyItemChanged(items.indexOf(it))
        }
    }

    fun updateLikeState(id: Int, veryThanxAction: Boolean, likeStatus: Boolean) {
        val objects = items.filterIsInstance<FeedEvent>()

        objects.firstOrNull { it.rating == id }?.let {
            it.setFollowed(likeStatus)

            it.setLiked(likeStatus)

            // The counter is only adjusted locally for the simple action
            if (!veryThanxAction)
                // For example, a commentCount of 4 becomes 5 when likeStatus is true and 3 when it
                // is false.
                it.setCommentCount(if (likeStatus) it.commentCount + 1 else it.commentCount - 1)

            notifyItemChanged(items.indexOf(it))

        }
    }

    /**
     * Matches mEvent.itemId against rating and copies fields into the existing instance rather
     * than replacing it in the list.
     */
    fun updateEvent(mEvent: FeedEvent) {
        val objects = items.filterIsInstance<FeedEvent>()

        objects.firstOrNull { it.rating == mEvent.itemId }?.let {
            it.name = mEvent.name
            it.likeCountRaw = mEvent.likeTotal
            it.dislikedFlag = mEvent.isDisliked

            it.likedFlag = it.isDisliked

            it.ticketButtonStatus = mEvent.ticketButtonStatus

            it.viewCountRaw = mEvent.viewCountRaw


            notifyItemChanged(items.indexOf(it))
        }
    }

    // true replaces the current items, false appends to them
    fun submitEvents(newItems: ArrayList<FeedEvent>, append: Boolean) {

        if (append) {
            setItems(newItems)
        } else {
            appendItems(newItems)
        }
    }

    /**
     * Returns the backing list itself, so edits made through it skip change notifications.
     */
    fun getItems(): ArrayList<FeedItem> {
        return items
    }

    fun removeEvent(id: Int) {
        val realModels = items.filterIsInstance<FeedEvent>()
        realModels.firstOrNull { it.rating == id }?.let {
            // The position is read before removal so that notifyItemRemoved reports the slot the
            // item occupied.
            val positionToRemove = items.indexOf(it)
            items.remove(it)
            notifyItemRemoved(positionToRemove)
        }
    }

}
