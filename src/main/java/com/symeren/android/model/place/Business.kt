/*
 * Models a business for display and for passing between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must stay in lock-step, field for field, because a Parcel
 * carries no field names. The UI helpers turn state into resources: priceLevel becomes a colored
 * prefix of a price-sign string, and following chooses the follow label, color and icon, while
 * followed alone chooses the follow request type.
 */
package com.symeren.android.model.place

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.symeren.android.R
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.filter.Category
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.user.User

class Business constructor(var businessId: Int = 0,
                           var name: String = "",
                           var priceLevel: Int = 0,
                           var categories: List<Category> = ArrayList(),
                           var logoUrl: String = "",
                           var address: String = "",
                           var backgroundUrl: String = "",
                           var followerCount: Int = 0,
                           private var followersList: ArrayList<User> = ArrayList(),
                           var followed: Boolean = false,
                           var following: Boolean = false,
                           private var reviewCount: Int = 0,
                           var shareUrl: String = "",
                           var rating: Double = 0.0,
                           var featured: Boolean = false) : Parcelable, ModelMarker {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other; booleans arrive as ints where only 1 means true.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.createTypedArrayList(Category.CREATOR),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.createTypedArrayList(User.CREATOR),
            1 == source.readInt(),
            1 == source.readInt(),
            source.readInt(),
            source.readString(),
            source.readDouble(),
            1 == source.readInt()
    )

    // Colors the first priceLevel characters of the price signs text
    fun buildPriceSigns(context: Context, color: Int = R.color.color_light_grey): SpannableString {
        return SpannableString(context.getString(R.string.text_price_signs)).apply {
            // The span covers characters 0 to priceLevel, so priceLevel 2 colors the first two
            // signs; priceLevel must not exceed the string's length, or setSpan rejects the range.
            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)),
                    0,
                    priceLevel,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun getFollowLabel(context: Context): String =
            context.getString(if (following) R.string.text_following else R.string.text_follow)
                    .toUpperCase()

    fun getFollowColor(context: Context): Int =
            ContextCompat.getColor(context,
                    if (following) android.R.color.black else android.R.color.white)

    /**
     * Reads followed, not following: a followed business yields UNFOLLOW, any other yields FOLLOW.
     */
    fun getFollowRequestType(): RequestType = if(followed)
        RequestType.UNFOLLOW
    else RequestType.FOLLOW

    fun getFollowIcon(): Int = if (following) R.drawable.ic_check_gradient else R.drawable.ic_check

    /**
     * Returns the same id as businessId.
     */
    val businessKey get() = businessId

    val followers get() = followersList

    var isFollowed: Boolean get() = followed
        /**
         * The JvmName makes Java callers see setIsFollowed; it writes the same followed field that
         * the constructor property exposes.
         */
        @JvmName("setIsFollowed") set(value) { followed = value }

    val isFollowing get() = following

    fun isFeatured() = featured

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(businessId)
        dest.writeString(name)
        dest.writeInt(priceLevel)
        dest.writeTypedList(categories)
        dest.writeString(logoUrl)
        dest.writeString(address)
        dest.writeString(backgroundUrl)
        dest.writeInt(followerCount)
        dest.writeTypedList(followersList)
        // Booleans are written as 1 or 0, so followed true becomes 1 and reads back through 1 ==
        // readInt().
        dest.writeInt((if (followed) 1 else 0))
        dest.writeInt((if (following) 1 else 0))
        dest.writeInt(reviewCount)
        dest.writeString(shareUrl)
        dest.writeDouble(rating)
        dest.writeInt((if (featured) 1 else 0))
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable machinery looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Business> = object : Parcelable.Creator<Business> {
            override fun createFromParcel(source: Parcel): Business = Business(source)
            // Returns an array of nulls of the given size for the framework to fill.
            override fun newArray(size: Int): Array<Business?> = arrayOfNulls(size)
        }
    }
}
