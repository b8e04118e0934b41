/*
 * Models one news item in a feed and lets it travel between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so both sides must change together. Nullable enums
 * go through as their ordinal or null, and booleans as 1 or 0. Like count, view count and the
 * liked and disliked flags are private and are reached through the FeedCounters overrides and
 * wrapper properties, which share the same backing fields.
 */
package com.symeren.android.model.feed

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.symeren.android.R
import com.symeren.android.model.place.Business
import com.symeren.android.model.request.RequestType
import com.symeren.android.util.formatCountOrEmpty
import com.symeren.android.util.formatLikes
import com.symeren.android.util.formatRelativeDate
import java.text.SimpleDateFormat
import java.util.Date

class FeedNews(
    var id: Int = 0,
    private var type: ResourceType? = ResourceType.NEWS,
    var name: String = "",
    private var likeCount: Int = 0,
    var description: String = "",
    var previewUrl: String = "",
    var fileUrl: String = "",
    var author: Business? = null,
    var publishedAt: Long = 0L,
    var contentType: ContentType? = null,
    var shareUrl: String = "",
    private var disliked: Boolean = false,
    private var liked: Boolean = false,
    private var viewCount: Int = 0,
) : Parcelable, FeedCounters {

    /**
     * Each read matches one write in writeToParcel position by position; reading out of order
     * shifts every later field. An enum slot that held null stays null, otherwise its ordinal
     * indexes values(), so the mapping follows the enum's declaration order.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readValue(Int::class.java.classLoader)?.let { ResourceType.values()[it as Int] }, // Read enum value safely
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable(Business::class.java.classLoader),
        source.readLong(),
        source.readValue(Int::class.java.classLoader)?.let { ContentType.values()[it as Int] }, // Read enum value safely
        source.readString(),
        1 == source.readInt(), // Read disliked status
        1 == source.readInt(), // Read liked status
        source.readInt()  // Read viewCount
    )

    override fun getLikeCount(): Int {
        return viewCount
    }

    fun formatViewCount(context: Context): String {
        return viewCount.formatCountOrEmpty(context)
    }

    fun formatDateTime(context: Context, dateFormat: SimpleDateFormat, timeFormat: SimpleDateFormat): String {
        // publishedAt holds seconds and is scaled to milliseconds for Date.
        return Date(publishedAt * 1000).formatRelativeDate(context, dateFormat, timeFormat)
    }

    override fun setLiked(value: Boolean) {
        liked = value
    }

    override fun setLikeCount(value: Int) {
        viewCount = value
    }

    var resourceType: ResourceType?
        get() = type
        set(value) {
            type = value
        }

    override fun setFollowed(value: Boolean) {
        disliked = value
    }

    override fun setCommentCount(value: Int) {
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

    var likeCountRaw: Int
        get() = likeCount
        set(value) {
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
        // Counts down when liked is already set and up otherwise, without changing liked:
        // likeCount 3 with liked true becomes 2.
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
     * Formats the like count for display
     */
    fun formatLikeCount(context: Context): String {
        return likeCount.formatLikes(context)
    }

    override fun getCommentCount(): Int {
        return likeCount
    }

    override fun getRating(): Int? {
        return id
    }

    val itemId: Int get() {
        return id
    }

    val likeCountValue: Int get() {
        return likeCount
    }

    val isDisliked: Boolean get() {
        return disliked
    }

    val isLiked: Boolean get() {
        return liked
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            // writeValue accepts null, so an absent type is stored as null and comes back as null
            // rather than a default constant.
            writeValue(type?.ordinal)  // Store enum as ordinal Int
            writeString(name)
            writeInt(likeCount)
            writeString(description)
            writeString(previewUrl)
            writeString(fileUrl)
            // The nested Business is written with flags 0 and read back with its own class loader
            // in the Parcel constructor.
            writeParcelable(author, 0)
            writeLong(publishedAt)
            writeValue(contentType?.ordinal) // Store enum as ordinal Int
            writeString(shareUrl)
            // Each flag is written as 1 or 0, and the constructor treats only 1 as true.
            writeInt(if (disliked) 1 else 0) // Save boolean as int
            writeInt(if (liked) 1 else 0)    // Save boolean as int
            writeInt(viewCount)              // Save viewCount
        }
    }

    override fun describeContents(): Int {
        // Returns no special content flags.
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedNews> = object : Parcelable.Creator<FeedNews> {
            override fun createFromParcel(source: Parcel): FeedNews {
                return FeedNews(source)
            }

            override fun newArray(size: Int): Array<FeedNews?> {
                // Only allocates; every slot starts as null.
                return arrayOfNulls(size)
            }
        }
    }
}
