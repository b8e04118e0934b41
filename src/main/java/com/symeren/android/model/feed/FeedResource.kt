/*
 * Holds one feed entry and exposes its counters and flags through FeedCounters overrides and
 * property aliases that share four private fields. Several names cross over: getCommentCount,
 * likeTotal and the like-text methods read likeCount; getLikeCount and getCountText read position;
 * setLiked and isLiked use selected; setFollowed, isFollowed and requestType use liked. A write
 * through one accessor therefore shows up under every alias of the same field. toggleLike reads
 * selected without changing it, so its result depends on whether the caller flips selected before
 * or after the call.
 */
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

class FeedResource(
        var id: Int? = null,
        var caption: String? = null,
        var type: ResourceType? = null,
        var createdAt: Long? = null,
        var timestamp: Long = 0,
        var updatedAt: Long? = null,
        private var listOfPhotos: ArrayList<OfferSummary> = ArrayList(),
        var venue: Business? = null,
        var time: String? = null,
        var order: Int? = null,
        var coverUrl: String? = null,
        private var likeCount: Int = 0,
        private var liked: Boolean = false,
        private var position: Int = 0,
        private var selected: Boolean = false
) : FeedCounters {

    val itemId: Int? get() {
        return id
    }

    val photos: ArrayList<OfferSummary> get() {
        return listOfPhotos
    }

    /**
     * Returns the entry id rather than a separate rating field, so a null id gives a null rating.
     */
    override fun getRating(): Int? {
        return id
    }

    /**
     * Picks the icon from selected, the same flag isLiked and setLiked use, not from liked.
     */
    val iconRes: Int get() {
        return if (selected) {
            R.drawable.ic_liked
        } else {
            R.drawable.ic_not_liked
        }
    }

    /**
     * Overwrites the time of the calendar passed in, so a shared instance is left holding this
     * entry's time; for example, a timestamp of 90 becomes 90000 ms.
     */
    fun formatTime(context: Context, calendar: Calendar): String {

        // timestamp is stored in seconds
        calendar.timeInMillis = timestamp * 1000

        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Joins the long weekday name, the short month name and the ordinal day with spaces, in
        // that order, with both names taken from the default locale.
        val allText = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) +
                " " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) +
                " " + day.formatOrdinal(context)

        // The joined date text and time fill the resource string's two format arguments.
        return context.getString(R.string.text_format_schedule_time_album, allText, time)
    }

    fun getCountText(context: Context): String {
        @Suppress("DEPRECATION")
        return position.formatCountOrEmpty(context)
    }

    /**
     * With likeCount 4, a selected entry drops to 3 and an unselected one rises to 5; the
     * formatted new count is returned.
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

    override fun getCommentCount(): Int {
        return likeCount
    }

    val isFollowed: Boolean get() {
        return liked
    }

    override fun getLikeCount(): Int {
        return position
    }

    val isLiked: Boolean get() {
        return selected
    }

    /**
     * A liked value of true asks for DISLIKE and false asks for LIKE, so this follows the followed
     * flag, not isLiked.
     */
    val requestType: RequestType get() {
        return if (liked) RequestType.DISLIKE else RequestType.LIKE
    }

    override fun setFollowed(liked: Boolean) {
        this.liked = liked
    }

    override fun setLiked(selected: Boolean) {
        this.selected = selected
    }

    override fun setCommentCount(likeCount: Int) {
        this.likeCount = likeCount
    }

    /**
     * positionValue, selectedState, likeTotal and likedState are read-write aliases over the same
     * private fields the overrides use.
     */
    var positionValue: Int
        get() = position
        set(position) {
            this.position = position
        }

    var selectedState: Boolean
        get() = selected
        set(selected) {
            this.selected = selected
        }

    override fun setLikeCount(position: Int) {
        this.position = position
    }

    var likeTotal: Int
        get() = likeCount
        set(likeCount) {
            this.likeCount = likeCount
        }

    var likedState: Boolean
        get() = liked
        set(liked) {
            this.liked = liked
        }

}
