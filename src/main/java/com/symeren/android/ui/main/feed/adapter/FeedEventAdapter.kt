/*
 * Renders feed event cards in a RecyclerView as one delegate of a delegating adapter.
 * isForViewType claims positions holding a FeedEvent, onCreateViewHolder inflates the event
 * layout, and onBindViewHolder hands the position to the holder's bind. bind fills every view from
 * the event and rewires all click handlers. Navigation and menu clicks go to the
 * FeedAdapterCallback, while like state is sent through the ActionInteractor request listener as
 * cached-resource requests. One Calendar and the time format are shared by every holder this
 * adapter creates.
 */
package com.symeren.android.ui.main.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import java.text.SimpleDateFormat
import java.util.Calendar
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick

class FeedEventAdapter(
    val context: Context,
    val eventDelegateCallback: FeedAdapterCallback,
    private val interactorRequestListener: ActionInteractor.RequestListener,
    private val dateFormat: SimpleDateFormat,
    val timeFormat: SimpleDateFormat) : AdapterDelegate<ArrayList<FeedItem>> {

    /**
     * A single Calendar is reused by every bind for schedule formatting instead of being allocated
     * per row, so binds must not run concurrently.
     */
    private val calendar = Calendar.getInstance()

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        EventViewHolder(parent.inflate(R.layout.list_item_feed_event))

    /**
     * The payloads list is ignored, so every bind is a full rebind of the row.
     */
    override fun onBindViewHolder(items: ArrayList<FeedItem>, position: Int,
                                  holder: RecyclerView.ViewHolder, payloads: List<Any>) = with(holder) {
        (this as EventViewHolder).bind(position, items)
    }

    /**
     * The unchecked cast to FeedEvent in bind relies on this check having routed the position
     * here.
     */
    override fun isForViewType(items: ArrayList<FeedItem>, position: Int): Boolean = items[position] is FeedEvent

    private fun requestEventFor(event: FeedEvent) {
        // Each request carries the item id, both like and dislike flags, the current wall-clock
        // time in milliseconds, the event's requestType and the EVENT resource type.
        interactorRequestListener.onRequest(CachedResourceRequest(event.itemId, event.isDisliked, event.isLiked,
            System.currentTimeMillis(), event.requestType, ResourceType.EVENT))
    }

    /**
     * An inner class, so holders read the adapter's context, formats, calendar and callbacks
     * directly.
     */
    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivLogo: SimpleDraweeView = itemView.findViewById(R.id.item_feed_event_iv_logo)
        private val ivMore: ImageView = itemView.findViewById(R.id.item_feed_event_iv_more)
        private val tvPlaceName: TypefaceTextView = itemView.findViewById(R.id.item_feed_event_tv_place_name)
        private val ivCover: SimpleDraweeView = itemView.findViewById(R.id.item_feed_event_iv_cover)
        private val tvEventType: TypefaceTextView = itemView.findViewById(R.id.item_feed_event_tv_event_type)
        private val tvEventName: TypefaceTextView = itemView.findViewById(R.id.item_feed_event_tv_event_name)
        private val tvEventSchedule: TypefaceTextView = itemView.findViewById(R.id.item_feed_event_tv_event_schedule)
        private val tvMusicStyles: TypefaceTextView = itemView.findViewById(R.id.item_feed_event_tv_event_music_styles)
        private val tvLikes: TypefaceTextView = itemView.findViewById(R.id.item_feed_tv_like_value)
        private val llLike: FrameLayout = itemView.findViewById(R.id.item_feed_event_fl_like)
        private val tvItemType: TypefaceTextView = itemView.findViewById(R.id.item_feed_event_tv_type)
        private val btnGetTickets: TypefaceButton = itemView.findViewById(R.id.item_feed_btn_get_tickets)
        private val rlPlace: RelativeLayout = itemView.findViewById(R.id.item_feed_event_rl_place)
        private val flComments: FrameLayout = itemView.findViewById(R.id.item_feed_event_fl_comment)
        private val tvComments: TypefaceTextView = itemView.findViewById(R.id.item_feed_event_tv_comment_value)

        fun bind(position: Int, items: ArrayList<FeedItem>) {
            val event = items[position] as FeedEvent
            val author = event.author

            val logoUrl = author?.logoUrl
            // A missing logo explicitly clears the image, otherwise a recycled holder would keep
            // showing the previous event's logo.
            if (logoUrl != null) ivLogo.loadImage("https://cdn.example/$logoUrl") else ivLogo.setImageURI(null as String?)
            ivCover.loadImage("https://cdn.example/${event.imageUrl}")
            tvPlaceName.text = author?.name

            tvEventType.text = event.subtitle
            tvEventName.text = event.name
            tvEventSchedule.text = event.formatScheduleTime(context, timeFormat, calendar)
            tvMusicStyles.text = event.tags?.joinToString(separator = " / ")
            tvItemType.text = context.getString(event.resourceType.labelResId)

            // Like count and icon are set on every bind from the event's current state; when the
            // flags differ, a cached-resource request carrying both flags is also sent.
            tvLikes.text = event.formatLikeCount(context)
            tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(event.likeIconRes, 0, 0, 0)
            if (event.isDisliked != event.isLiked) requestEventFor(event)
            // The adapter's context is taken explicitly because inside apply the view's own
            // members are in scope.
            tvComments.apply {
                val adapterContext = this@FeedEventAdapter.context
                val commentsText = event.formatViewCount(adapterContext)
                // Drawable padding is dropped to zero when there is no count text, so the icon is
                // not followed by an empty gap.
                compoundDrawablePadding = if (commentsText.isNotEmpty()) {
                    adapterContext.dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
                } else {
                    0
                }
                text = commentsText
            }
            // Listeners are reassigned on every bind so each captures the event now shown, not one
            // from an earlier use of this recycled holder.
            flComments.onClick { eventDelegateCallback.onResourceClick(event.itemId, ResourceType.EVENT) }
            // A missing author or business key is passed as 0.
            rlPlace.onClick { eventDelegateCallback.onItemMenuClick(event.author?.businessKey ?: 0) }
            ivMore.onClick {
                // The resource type is sent as the lowercased enum name, and a missing detail URL
                // is sent as an empty string.
                eventDelegateCallback.onItemAction(event.itemId, ResourceType.EVENT.name.toLowerCase(),
                        event.detailUrl ?: "")
            }
            // toggleLike supplies the new count text, then likedFlag is set to the inverse of
            // isLiked as read after that call, and the icon is redrawn only after the flag is
            // assigned.
            llLike.onClick {
                tvLikes.text = event.toggleLike(context)
                event.likedFlag = !event.isLiked
                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(event.likeIconRes, 0, 0, 0)

                // Unlike the conditional send during bind, a tap always sends a request.
                requestEventFor(event)
            }
            itemView.onClick { eventDelegateCallback.onItemLongClick(event.itemId) }
            btnGetTickets.apply {
                // The button is disabled for unavailable events, but its click listener is still
                // attached.
                isEnabled = event.isAvailable
                text = event.getTicketButtonText(this@FeedEventAdapter.context)
                onClick { eventDelegateCallback.onItemClick(event.itemId) }
            }
        }
    }

}
