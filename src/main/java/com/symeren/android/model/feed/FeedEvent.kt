/*
 * Models one event card in a feed: identity, display text, an author Business, engagement
 * counters, ticket state and timestamps kept in seconds. Formatting methods combine these fields
 * with Android string resources and the project's format helpers to build the strings a view
 * shows, multiplying each stored seconds value by 1000 before handing it to Date or Calendar. The
 * like count, view count and the liked and disliked flags are private and are reached through the
 * FeedCounters overrides, the read-write wrapper properties and the read-only getters, which all
 * share the same backing fields. toggleLike reads liked but leaves it unchanged.
 */
package com.symeren.android.model.feed

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.place.Business
import com.symeren.android.model.request.RequestType
import com.symeren.android.util.formatCountOrEmpty
import com.symeren.android.util.formatLikes
import com.symeren.android.util.formatOrdinal
import com.symeren.android.util.formatRelativeDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FeedEvent(
    var id: Int = 0,
    var name: String = "",
    var resourceType: ResourceType = ResourceType.EVENT,
    var subtitle: String? = null,
    var tags: List<String>? = null,
    var placeName: String? = null,
    var imageUrl: String? = null,
    var createdAt: Long = 0L,
    var startTime: Long = 0L,
    var author: Business? = null,
    var detailUrl: String? = null,
    private var likeCount: Int = 0,
    var ticketButtonStatus: TicketButtonStatus = TicketButtonStatus.OPEN_EVENT,
    var validUntil: Long = 0L,
    var eventType: String = "",
    private var disliked: Boolean = false,
    var viewCount: Int = 0,
    private var liked: Boolean = false,
) : FeedCounters {

    override fun getLikeCount(): Int {
        return viewCount
    }

    fun formatViewCount(context: Context): String {
        return viewCount.formatCountOrEmpty(context)
    }

    /**
     * Builds the schedule line from startTime: day, short month and long weekday come from the
     * passed calendar in the default locale, the time comes from dateFormat, and all go into the
     * resource string with placeName. The calendar is overwritten with startTime, so a shared
     * instance keeps that time afterwards. When dateFormat is null, the time argument passed on is
     * null. Example: startTime 90 becomes 90000 ms after the epoch before it is read.
     */
    fun formatScheduleTime(context: Context, dateFormat: SimpleDateFormat?, calendar: Calendar): String {
        // Get date details
        calendar.timeInMillis = startTime * 1000
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
        val weekday = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())

        // Format date
        val dateStr = "$weekday $month ${day.formatOrdinal(context)}"

        // Format time
        val timeStr = dateFormat?.format(Date(startTime * 1000))

        // Format final string
        return context.getString(
            R.string.text_format_schedule_time_event,
            dateStr,
            timeStr,
            placeName,
        )
    }

    fun formatDateTime(context: Context, dateFormat: SimpleDateFormat, timeFormat: SimpleDateFormat): String {
        // startTime holds seconds, so it is scaled to milliseconds for Date; a zero startTime
        // formats the epoch itself.
        return Date(startTime * 1000).formatRelativeDate(context, dateFormat, timeFormat)
    }

    override fun setLikeCount(value: Int) {
        viewCount = value
    }

    override fun setLiked(value: Boolean) {
        liked = value
    }

    override fun setFollowed(value: Boolean) {
        disliked = value
    }

    /**
     * These wrapper properties read and write the private backing fields directly, with no
     * formatting or checks.
     */
    var likeCountRaw: Int
        get() = likeCount
        set(value) {
            likeCount = value
        }

    var dislikedFlag: Boolean
        get() = disliked
        set(value) {
            disliked = value
        }

    var likedFlag: Boolean
        get() = liked
        set(value) {
            liked = value
        }

    override fun setCommentCount(value: Int) {
        likeCount = value
    }

    var viewCountRaw: Int
        get() = viewCount
        set(value) {
            viewCount = value
        }

    /**
     * Adjusts the like count according to the current like status and returns the formatted count
     */
    fun toggleLike(context: Context): String {
        // The direction comes from liked as it stands at call time, and liked is not changed here:
        // with likeCount 5 and liked false the result is 6, and a second call before liked is
        // updated gives 7.
        likeCount += if (liked) -1 else 1
        return formatLikeCount(context)
    }

    /**
     * Returns appropriate request type based on dislike status
     */
    val requestType: RequestType get() {
        return if (disliked) RequestType.DISLIKE else RequestType.LIKE
    }

    /**
     * Returns appropriate icon resource for like button
     */
    val likeIconRes: Int get() {
        return if (liked) R.drawable.ic_liked else R.drawable.ic_not_liked
    }

    /**
     * Returns appropriate button text based on ticket status
     */
    fun getTicketButtonText(context: Context): String {
        // Any status other than the three listed, AVAILABLE included, gets the get-pass text.
        return when (ticketButtonStatus) {
            TicketButtonStatus.CLOSED -> context.getString(R.string.text_closed)
            TicketButtonStatus.NO_TICKETS -> context.getString(R.string.text_no_tickets_short)
            TicketButtonStatus.OPEN_EVENT -> context.getString(R.string.text_open)
            else -> context.getString(R.string.text_get_pass)
        }
    }

    override fun getCommentCount(): Int {
        return likeCount
    }

    /**
     * Returns display text for the show QR button based on validity
     */
    fun getShowQrOrClosedText(context: Context): String {
        // validUntil is in seconds; the text switches to closed once the current time reaches
        // validUntil times 1000, so a zero validUntil always yields closed.
        return if (System.currentTimeMillis() < validUntil * 1000) {
            context.getString(R.string.text_show_qr)
        } else {
            context.getString(R.string.text_closed)
        }
    }

    override fun getRating(): Int? {
        return id
    }

    /**
     * Formats the like count for display
     */
    fun formatLikeCount(context: Context): String {
        return likeCount.formatLikes(context)
    }

    /**
     * Checks if the event is still valid based on validUntil timestamp
     */
    fun isStillValid(): Boolean {
        // Uses the same test as getShowQrOrClosedText, so both agree for the same clock reading:
        // validUntil 100 stays valid until 100000 ms after the epoch.
        return System.currentTimeMillis() < validUntil * 1000
    }

    /**
     * Checks if the ticket status is AVAILABLE
     */
    val isAvailable: Boolean get() {
        return ticketButtonStatus == TicketButtonStatus.AVAILABLE
    }

    val itemId: Int get() {
        return id
    }

    val likeTotal: Int get() {
        return likeCount
    }

    val isDisliked: Boolean get() {
        return disliked
    }

    val isLiked: Boolean get() {
        return liked
    }

}
