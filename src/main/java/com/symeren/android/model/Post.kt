/*
 * Holds a post with its author, text, optional place, counters and a seconds-based timestamp, and
 * passes it between components as a Parcelable. It also offers display helpers and a conversion to
 * OfferSummary. The Parcel constructor and writeToParcel must keep the same field order and
 * encodings, including the nested Business parcelable.
 */
package com.symeren.android.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.place.Business
import com.symeren.android.util.formatCountOrEmpty
import com.symeren.android.util.formatLikes
import com.symeren.android.util.formatRelativeDate
import java.text.SimpleDateFormat
import java.util.Date

@Suppress("unused")
class Post(
    var postId: Int = 0,
    var authorName: String? = null,
    var body: String? = null,
    var title: String? = null,
    var summary: String? = null,
    var place: Business? = null,
    var count: Int = 0,
    var liked: Boolean = false,
    var imageUrl: String? = null,
    var timestamp: Long = 0L,
    var commentCount: Int = 0
) : Parcelable {
    /**
     * Business's own class loader lets the nested place unparcel, and a null place written as null
     * reads back as null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable<Business>(Business::class.java.classLoader),
        source.readInt(),
        1 == source.readInt(),
        source.readString(),
        source.readLong(),
        source.readInt()
    )

    /**
     * The liked flag fills both of the last two arguments.
     */
    fun toFeedItem() = OfferSummary(
        postId, title, summary, imageUrl,
        count, commentCount, liked, liked
    )

    fun formatCount(context: Context): String? {
        return this.count.formatLikes(context)
    }

    fun formatCommentCount(context: Context): String {
        return this.commentCount.formatCountOrEmpty(context)
    }

    fun formatTimestamp(context: Context, timeFormat: SimpleDateFormat, dateFormat: SimpleDateFormat): String {
        // The timestamp is in seconds, so it is scaled to milliseconds; for example, 1500 becomes
        // 1500000.
        return Date(this.timestamp * 1000).formatRelativeDate(context, dateFormat, timeFormat)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.postId)
        dest.writeString(this.authorName)
        dest.writeString(this.body)
        dest.writeString(this.title)
        dest.writeString(this.summary)
        // The flags value 0 is passed to the nested write regardless of the flags this method
        // receives.
        dest.writeParcelable(this.place, 0)
        dest.writeInt(this.count)
        // Stored as an int, 1 or 0, and read back by comparing against 1.
        dest.writeInt(if (this.liked) 1 else 0)
        dest.writeString(this.imageUrl)
        dest.writeLong(this.timestamp)
        dest.writeInt(this.commentCount)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which the Parcelable framework finds by
         * reflection.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Post> = object : Parcelable.Creator<Post> {
            override fun newArray(size: Int): Array<Post?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): Post? {
                return Post(source)
            }
        }
    }
}
