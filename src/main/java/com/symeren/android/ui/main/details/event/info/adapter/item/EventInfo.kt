/*
 * Holds the event header's data in mutable fields and builds its display strings and icon from
 * them, using a Context to look up resources. toEvent creates a new FeedEvent from the fields.
 * updateFrom copies a few fields back from a FeedEvent, so the same item can be refreshed in
 * place. The item's isExpanded is always false.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.invite.InviteCardData
import com.symeren.android.util.formatCountOrEmpty
import com.symeren.android.util.formatLikes

class EventInfo(
    var eventId: Int = 0,
    var title: String = "",
    var ticketCount: Int = 0,
    var startTime: Long = 0,
    var liked: Boolean = false,
    var eventType: String = "",
    var coverUrl: String = "",
    var shareUrl: String = "",
    var viewCount: Int = 0,
    var ticketPrice: Int = 0,
    var ticketButtonStatus: TicketButtonStatus = TicketButtonStatus.AVAILABLE,
    var invite: InviteCardData? = null,
): ExpandableItem {
    /**
     * Uses only the argument, not the liked field, so a caller can pass any state.
     */
    fun getLikeIcon(liked: Boolean): Int {
        return if (liked) R.drawable.ic_liked else R.drawable.ic_not_liked
    }

    /**
     * How zero or other prices appear is left to formatCountOrEmpty.
     */
    fun formatTicketPrice(context: Context): String {
        return ticketPrice.formatCountOrEmpty(context)
    }

    /**
     * Each call builds a new FeedEvent. The invite is not passed on, and ticketCount is sent as
     * likeCount.
     */
    fun toEvent(): FeedEvent {
        return FeedEvent(
            id = eventId,
            name = title,
            imageUrl = coverUrl,
            detailUrl = shareUrl,
            likeCount = ticketCount,
            ticketButtonStatus = ticketButtonStatus,
            startTime = startTime,
            eventType = eventType,
            disliked = liked,
            viewCount = ticketPrice,
            liked = liked
        )
    }

    override val isExpanded: Boolean
        get() = false

    /**
     * AVAILABLE, and any status other than CLOSED, NO_TICKETS and OPEN_EVENT, gets the get-pass
     * text.
     */
    fun getTicketButtonText(context: Context): String {
        return when (ticketButtonStatus) {
            TicketButtonStatus.CLOSED -> context.getString(R.string.text_closed)
            TicketButtonStatus.NO_TICKETS -> context.getString(R.string.text_no_tickets_short)
            TicketButtonStatus.OPEN_EVENT -> context.getString(R.string.text_open)
            else -> {
                context.getString(R.string.text_get_pass)
            }
        }
    }

    /**
     * ticketCount is shown through the likes formatter.
     */
    fun formatCount(context: Context): String {
        return ticketCount.formatLikes(context)
    }

    /**
     * Only AVAILABLE counts, so CLOSED, NO_TICKETS and OPEN_EVENT all give false.
     */
    fun isTicketAvailable(): Boolean {
        return ticketButtonStatus == TicketButtonStatus.AVAILABLE
    }

    /**
     * Copies only four fields: liked, ticketPrice, title and ticketButtonStatus. The id, times,
     * URLs, ticketCount, viewCount and invite keep their current values.
     */
    fun updateFrom(event: FeedEvent) {
        liked = event.isDisliked
        ticketPrice = event.viewCountRaw
        title = event.name
        ticketButtonStatus = event.ticketButtonStatus
    }
}
