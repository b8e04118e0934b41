/*
 * Parcelable offer summary. The parcel constructor reads fields in exactly the order writeToParcel
 * writes them, and CREATOR rebuilds instances through that constructor. The two booleans travel as
 * single bytes, and nullable strings come back as null. The icon and request-type getters derive
 * display state from the private flags.
 */
package com.symeren.android.model.feed

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.symeren.android.R
import com.symeren.android.model.request.RequestType
import com.symeren.android.util.formatCountOrEmpty

class OfferSummary(
    var id: Int = 0,
    var name: String? = null,
    var type: String? = null,
    var description: String? = null,
    var likesCount: Int = 0,
    var commentsCount: Int = 0,
    private var active: Boolean = false,
    private var liked: Boolean = false
) : Parcelable, FeedEntry, FeedSection {

    /**
     * This constructor starts from the defaults via this() and then overwrites each field. Moving
     * any read out of step with writeToParcel would shift every later value.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        type = parcel.readString()
        description = parcel.readString()
        likesCount = parcel.readInt()
        commentsCount = parcel.readInt()
        // Any nonzero byte reads as true, while writeToParcel only emits 1 or 0.
        active = parcel.readByte().toInt() != 0
        liked = parcel.readByte().toInt() != 0
    }

    var isActive: Boolean
        get() = active
        set(active) {
            this.active = active
        }

    var isLiked: Boolean
        get() = liked
        set(liked) {
            this.liked = liked
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(description)
        parcel.writeInt(likesCount)
        parcel.writeInt(commentsCount)
        parcel.writeByte(if (active) 1 else 0)
        parcel.writeByte(if (liked) 1 else 0)
    }

    val likeIconRes: Int get() =
        if (liked) R.drawable.ic_liked else R.drawable.ic_not_liked

    val requestType: RequestType get() =
        if (active) RequestType.DISLIKE else RequestType.LIKE

    fun formatLikesCount(context: Context): String =
        likesCount.formatCountOrEmpty(context)

    fun formatCommentsCount(context: Context): String =
        commentsCount.formatCountOrEmpty(context)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfferSummary> = object : Parcelable.Creator<OfferSummary> {
            override fun createFromParcel(parcel: Parcel): OfferSummary = OfferSummary(parcel)

            // This returns an array of nulls of the requested size for the caller to fill.
            override fun newArray(size: Int): Array<OfferSummary?> = arrayOfNulls(size)
        }
    }
}
