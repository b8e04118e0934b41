package com.symeren.android.model.feed

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.place.Business
import com.symeren.android.model.request.RequestType
import com.symeren.android.util.formatCountOrEmpty
import com.symeren.android.util.formatLikes
import com.symeren.android.util.formatOrdinal
import java.util.Calendar
import java.util.Locale

/**
 * Several setters write the same field. setFollowed and setLikedState both set liked. setLiked and
 * setSelectedState both set selected. setCommentCount and setLikeTotal both set likeCount.
 * setLikeCount and setPositionValue both set position.
 */
class FeedResource(
        private var id: Int? = null,
        private var caption: String? = null,
        private var type: ResourceType? = null,
        private var createdAt: Long? = null,
        private var timestamp: Long = 0,
        private var updatedAt: Long? = null,
        private var listOfPhotos: ArrayList<OfferSummary> = ArrayList(),
        private var venue: Business? = null,
        private var time: String? = null,
        private var order: Int? = null,
        private var coverUrl: String? = null,
        private var likeCount: Int = 0,
        private var liked: Boolean = false,
        private var position: Int = 0,
        private var selected: Boolean = false
) : FeedCounters {

    override fun getItemId(): Int? {
        return id
    }

    fun setId(id: Int?) {
        this.id = id
    }

    fun setCreatedAt(createdAt: Long?) {
        this.createdAt = createdAt
    }

    fun setUpdatedAt(updatedAt: Long?) {
        this.updatedAt = updatedAt
    }

    fun getCaption(): String? {
        return caption
    }

    fun getType(): ResourceType? {
        return type
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    fun getPositionValue(): Int {
        return position
    }

    fun getPhotos(): ArrayList<OfferSummary> {
        return listOfPhotos
    }

    fun getRating(): Int? {
        return id
    }

    /**
     * The icon follows selected, which is the same flag isLiked returns.
     */
    fun getLikeIconRes(): Int {
        return if (selected) {
            R.drawable.ic_liked
        } else {
            R.drawable.ic_not_liked
        }
    }

    fun setType(type: ResourceType?) {
        this.type = type
    }

    fun setCaption(caption: String?) {
        this.caption = caption
    }

    fun getVenue(): Business? {
        return venue
    }

    /**
     * This overwrites the caller's calendar with this item's time, for example timestamp 90
     * becomes 90000 ms. Day and month names come from the default locale, not from the context.
     */
    fun formatTime(context: Context, calendar: Calendar): String {

        // timestamp is stored in seconds
        calendar.timeInMillis = timestamp * 1000

        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Joins weekday, short month and ordinal day with spaces. The string resource then
        // combines that text with time.
        val allText = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) +
                " " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) +
                " " + day.formatOrdinal(context)

        return context.getString(R.string.text_format_schedule_time_album, allText, time)
    }

    @Suppress("unused")
    fun getOrder(): Int? {
        return order
    }

    fun getCountText(context: Context): String {
        @Suppress("DEPRECATION")
        return position.formatCountOrEmpty(context)
    }

    /**
     * Moves likeCount by one according to the current selected flag, but never changes the flag.
     * The caller must update selected afterwards, or a second call moves the count the same way
     * again. For example, selected false and likeCount 4 gives 5.
     */
    fun toggleLike(context: Context): String {
        likeCount = if (selected) likeCount - 1 else likeCount + 1

        @Suppress("DEPRECATION")
        return getLikeCountText(context)
    }

    fun getLikeCountText(context: Context): String {
        @Suppress("DEPRECATION")
        return likeCount.formatLikes(context)
    }

    fun getCoverUrl(): String? {
        return coverUrl
    }

    override fun getCommentCount(): Int {
        return likeCount
    }

    fun isFollowed(): Boolean {
        return liked
    }

    override fun getLikeCount(): Int {
        return position
    }

    fun isLiked(): Boolean {
        return selected
    }

    /**
     * This reads liked, which isFollowed returns, not selected: true gives DISLIKE and false gives
     * LIKE.
     */
    fun getRequestType(): RequestType {
        return if (liked) RequestType.DISLIKE else RequestType.LIKE
    }

    override fun setFollowed(liked: Boolean) {
        this.liked = liked
    }

    override fun setLiked(selected: Boolean) {
        this.selected = selected
    }

    fun setTime(time: String?) {
        this.time = time
    }

    fun setOrder(order: Int?) {
        this.order = order
    }

    fun setCoverUrl(coverUrl: String?) {
        this.coverUrl = coverUrl
    }

    fun setVenue(venue: Business?) {
        this.venue = venue
    }

    override fun setCommentCount(likeCount: Int) {
        this.likeCount = likeCount
    }

    fun setPositionValue(position: Int) {
        this.position = position
    }

    fun setSelectedState(selected: Boolean) {
        this.selected = selected
    }

    override fun setLikeCount(position: Int) {
        this.position = position
    }

    fun getLikeTotal(): Int {
        return likeCount
    }

    fun setLikeTotal(likeCount: Int) {
        this.likeCount = likeCount
    }

    fun setLikedState(liked: Boolean) {
        this.liked = liked
    }

}
