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

/**
 * startTime and validUntil are held in seconds. Every use multiplies them by 1000 before building
 * dates or comparing with the clock. For example, a startTime of 1_700_000_000 becomes
 * 1_700_000_000_000 ms.
 */
class FeedEvent(
    private var id: Int = 0,
    private var name: String = "",
    private var resourceType: ResourceType = ResourceType.EVENT,
    private var subtitle: String? = null,
    private var tags: MutableList<String>? = null,
    private var placeName: String? = null,
    private var imageUrl: String? = null,
    private var createdAt: Long = 0L,
    private var startTime: Long = 0L,
    private var author: Business? = null,
    private var detailUrl: String? = null,
    private var likeCount: Int = 0,
    private var ticketButtonStatus: TicketButtonStatus = TicketButtonStatus.OPEN_EVENT,
    private var validUntil: Long = 0L,
    private var eventType: String = "",
    private var disliked: Boolean = false,
    private var viewCount: Int = 0,
    private var liked: Boolean = false,
) : FeedCounters {

    override fun getLikeCount(): Int {
        return viewCount
    }

    fun formatViewCount(context: Context): String {
        return viewCount.formatCountOrEmpty(context)
    }

    /**
     * Overwrites the time of the calendar passed in, leaving the caller's instance at this event's
     * start. Day, month and weekday follow that calendar's time zone, while the time text follows
     * dateFormat's own zone. Month and weekday names use the default locale.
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

    /**
     * startTime is in seconds and is turned into milliseconds for Date.
     */
    fun formatDateTime(context: Context, dateFormat: SimpleDateFormat, timeFormat: SimpleDateFormat): String {
        return Date(startTime * 1000).formatRelativeDate(context, dateFormat, timeFormat)
    }

    override fun setLikeCount(value: Int) {
        viewCount = value
    }

    fun setCreatedAt(value: Long) {
        createdAt = value
    }

    fun setResourceType(value: ResourceType) {
        resourceType = value
    }

    fun setTicketButtonStatus(value: TicketButtonStatus) {
        ticketButtonStatus = value
    }

    fun setAuthor(value: Business?) {
        author = value
    }

    override fun setLiked(value: Boolean) {
        liked = value
    }

    override fun setFollowed(value: Boolean) {
        disliked = value
    }

    fun setName(value: String) {
        name = value
    }

    fun setSubtitle(value: String?) {
        subtitle = value
    }

    fun setPlaceName(value: String?) {
        placeName = value
    }

    fun setImageUrl(value: String?) {
        imageUrl = value
    }

    fun setDetailUrl(value: String?) {
        detailUrl = value
    }

    fun setTags(value: MutableList<String>?) {
        tags = value
    }

    fun setEventType(value: String) {
        eventType = value
    }

    fun setLikeCountRaw(value: Int) {
        likeCount = value
    }

    fun setDislikedFlag(value: Boolean) {
        disliked = value
    }

    fun setLikedFlag(value: Boolean) {
        liked = value
    }

    override fun setCommentCount(value: Int) {
        likeCount = value
    }

    fun setStartTime(value: Long) {
        startTime = value
    }

    fun setValidUntil(value: Long) {
        validUntil = value
    }

    fun setViewCountRaw(value: Int) {
        viewCount = value
    }

    fun setId(value: Int) {
        id = value
    }

    /**
     * Adjusts the like count according to the current like status and returns the formatted count
     */
    fun toggleLike(context: Context): String {
        // Reads liked as the state before the toggle and does not change it, so the caller must
        // flip liked afterwards. Otherwise repeated calls keep moving the count in the same
        // direction. With liked true and likeCount 10, the result is 9.
        likeCount += if (liked) -1 else 1
        return formatLikeCount(context)
    }

    /**
     * Returns appropriate request type based on dislike status
     */
    fun getRequestType(): RequestType {
        return if (disliked) RequestType.DISLIKE else RequestType.LIKE
    }

    /**
     * Returns appropriate icon resource for like button
     */
    fun getLikeIconRes(): Int {
        return if (liked) R.drawable.ic_liked else R.drawable.ic_not_liked
    }

    /**
     * Returns appropriate button text based on ticket status
     */
    fun getTicketButtonText(context: Context): String {
        // The else branch covers AVAILABLE and any status not listed above.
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
        // Uses a strict comparison, so from validUntil onward the text is closed. With validUntil
        // left at 0 it is always closed. This is the same test as isStillValid.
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
        // Strict less-than, so the event stops being valid exactly at validUntil. A validUntil of
        // 0 is never valid.
        return System.currentTimeMillis() < validUntil * 1000
    }

    /**
     * Checks if the ticket status is AVAILABLE
     */
    fun isAvailable(): Boolean {
        return ticketButtonStatus == TicketButtonStatus.AVAILABLE
    }

    fun getItemId(): Int {
        return id
    }

    fun getName(): String {
        return name
    }

    fun getResourceType(): ResourceType {
        return resourceType
    }

    fun getSubtitle(): String? {
        return subtitle
    }

    fun getTags(): MutableList<String>? {
        return tags
    }

    fun getImageUrl(): String? {
        return imageUrl
    }

    fun getCreatedAt(): Long {
        return createdAt
    }

    fun getAuthor(): Business? {
        return author
    }

    fun getDetailUrl(): String? {
        return detailUrl
    }

    fun getLikeTotal(): Int {
        return likeCount
    }

    fun getTicketButtonStatus(): TicketButtonStatus {
        return ticketButtonStatus
    }

    fun getValidUntil(): Long {
        return validUntil
    }

    fun getEventType(): String {
        return eventType
    }

    fun isDisliked(): Boolean {
        return disliked
    }

    fun getViewCountRaw(): Int {
        return viewCount
    }

    fun isLiked(): Boolean {
        return liked
    }

}
