/*
 * User account model that Android can pass between components as a Parcelable. writeToParcel
 * flattens the profile fields in a fixed order, and CREATOR rebuilds a User through the Parcel
 * constructor, which reads them back in the same order. Only the written fields survive a round
 * trip: password comes back null, a null gender comes back as MALE, and socialLinks reverts to its
 * defaults. formattedBirthday reads birthday as seconds since the epoch.
 */
package com.symeren.android.model.user

import android.os.Parcel
import android.os.Parcelable
import com.symeren.android.R
import com.symeren.android.model.country.Country
import com.symeren.android.ui.auth.welcome.SocialNetworksInteractor
import com.symeren.android.util.formatLongDate
import java.util.Date

/**
 * socialLinks is not written to the parcel, so a restored User always gets the three default
 * INACTIVE statuses.
 */
class User(
    var userId: Int = 0,
    var name: String = "",
    var userName: String = "",
    var email: String? = null,
    var country: String? = null,
    val signature: String? = null,
    var avatarUrl: String = "",
    var postCount: Int = 0,
    var followerCount: Int = 0,
    var followingCount: Int = 0,
    var gender: Gender? = null,
    var bio: String = "",
    var location: Country? = null,
    var birthday: Long = 0,
    var verified: Boolean = false,
    val socialLinks: List<SocialLoginStatus> = listOf(
        SocialLoginStatus(SocialNetworksInteractor.LoginType.FACEBOOK, StatusType.INACTIVE),
        SocialLoginStatus(SocialNetworksInteractor.LoginType.WECHAT, StatusType.INACTIVE),
        SocialLoginStatus(SocialNetworksInteractor.LoginType.EMAIL, StatusType.INACTIVE)),
    var password: String? = null
) : Parcelable {
    /**
     * The ordinal is what goes into the parcel, so reordering or inserting constants changes which
     * gender an already written parcel restores.
     */
    enum class Gender(val labelResId: Int) {
        MALE(R.string.text_male), FEMALE(R.string.text_female);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change must be made in
     * both. The !! reads throw if a null was written for name, userName, avatarUrl or bio.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readInt(),
        Gender.values()[source.readInt()],
        source.readString()!!,
        source.readParcelable<Country>(Country::class.java.classLoader),
        source.readLong(),
        1 == source.readInt()
    )

    /**
     * birthday is in seconds, and multiplying by 1000 gives milliseconds. For example, 86400
     * becomes Date(86400000), and the default 0 formats as the epoch itself.
     */
    val formattedBirthday: String get() {
        return Date(birthday * 1000).formatLongDate()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * With a null parcel, every write is skipped and nothing is written.
     */
    override fun writeToParcel(parcel: Parcel?, i: Int) {
        parcel?.writeInt(userId)
        parcel?.writeString(name)
        parcel?.writeString(userName)
        parcel?.writeString(email)
        parcel?.writeString(country)
        parcel?.writeString(signature)
        parcel?.writeString(avatarUrl)
        parcel?.writeInt(postCount)
        parcel?.writeInt(followerCount)
        parcel?.writeInt(followingCount)
        parcel?.writeInt((gender ?: Gender.MALE).ordinal)
        parcel?.writeString(bio)
        // A null location is written as null, and readParcelable reads it back as null.
        parcel?.writeParcelable(location, 0)
        parcel?.writeLong(birthday)
        parcel?.writeInt(if(verified) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User {
                return User(
                    source
                )
            }

            override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
        }
    }
}
