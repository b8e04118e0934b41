/*
 * Holds one media entry for display and for passing between Android components as a Parcelable. It
 * can be built from a FeedNews or read back from a Parcel, and it converts back to FeedNews with
 * toNews. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.symeren.android.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.symeren.android.R
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.util.formatCountOrEmpty
import com.symeren.android.util.formatLikes

class MediaItem(
    val mediaId: Int = 0,
    val url: String = "",
    val placeName: String = "",
    val videoName: String = "",
    val logoUrl: String = "",
    var count: Int = 0,
    var liked: Boolean = false,
    var hidden: Boolean = false,
    var viewCount: Int = 0,
    val resourceType: ResourceType = ResourceType.NEWS
) : Parcelable {

    /**
     * Prefixes a fixed base address onto the file path and the author's logo path. The logo stays
     * empty when the author or its logo is null. News isDisliked fills liked, and isLiked fills
     * hidden.
     */
    constructor(news: FeedNews) : this(
        news.itemId,
        "https://app.example/" + news.fileUrl,
        news.author?.name ?: "",
        news.name,
        news.author?.logoUrl?.let { "https://app.example/" + it } ?: "",
        news.likeCountValue,
        news.isDisliked,
        news.isLiked,
        news.viewCountRaw,
        ResourceType.NEWS
    )

    /**
     * All four strings are written non-null, so the !! checks hold for parcels made by
     * writeToParcel. An ordinal outside ResourceType.values() throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readByte().toInt() != 0,
        parcel.readByte().toInt() != 0,
        parcel.readInt(),
        ResourceType.values()[parcel.readInt()]
    )

    /**
     * Mirrors the news constructor: liked goes back out as disliked, and hidden as liked.
     */
    fun toNews() = FeedNews(mediaId, likeCount = count, name = videoName, viewCount = viewCount, disliked = liked, liked = hidden)

    fun formatViewCount(context: Context) = viewCount.formatCountOrEmpty(context)

    /**
     * Uses the argument rather than the liked field.
     */
    fun getLikeIcon(liked: Boolean) = if (liked) R.drawable.ic_liked else R.drawable.ic_not_liked

    fun formatCount(context: Context) = count.formatLikes(context)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mediaId)
        parcel.writeString(url)
        parcel.writeString(placeName)
        parcel.writeString(videoName)
        parcel.writeString(logoUrl)
        parcel.writeInt(count)
        // Each boolean travels as a byte, either 1 or 0.
        parcel.writeByte(if (liked) 1 else 0)
        parcel.writeByte(if (hidden) 1 else 0)
        parcel.writeInt(viewCount)
        // Only the ordinal is stored, so reordering ResourceType constants changes what existing
        // parcels decode to.
        parcel.writeInt(resourceType.ordinal)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR exposes the static field that Android's Parcelable lookup
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<MediaItem> {
        override fun createFromParcel(parcel: Parcel): MediaItem = MediaItem(parcel)

        override fun newArray(size: Int): Array<MediaItem?> = arrayOfNulls(size)
    }
}
