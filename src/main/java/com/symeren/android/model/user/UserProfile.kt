package com.symeren.android.model.user

import android.net.Uri
import com.symeren.android.util.formatLongDate
import java.util.Date
import java.util.Objects

class UserProfile(
    var avatarUri: Uri? = null,
    var name: String? = null,
    var userName: String? = null,
    var country: String? = null,
    var bio: String? = null,
    var location: String? = null,
    var birthday: Long? = null,
    var gender: User.Gender? = null
) {
    /**
     * A null birthday formats as the epoch (0 ms). Otherwise seconds are scaled to milliseconds,
     * as in User.
     */
    val formattedBirthday: String get() {
        val timestamp = (if (birthday != null) birthday!! * 1000 else 0L)
        return Date(timestamp).formatLongDate()
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        // Suppose that users are currently updating their avatars,
        // we want to treat them as different.
        if (avatarUri != null) {
            return false
        }

        // Compares against a User, with bio matched to bio and location to the country's id. Any
        // other UserProfile is equal only when it is the same instance.
        return if (other is User) {
            avatarUri === null
                    && other.country == country
                    && other.userName == userName
                    && other.name == name
                    && other.bio == bio
                    && other.location?.id == location
                    && other.birthday == birthday
                    && other.gender == gender
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(avatarUri, country, userName, name, bio, location, birthday, gender)
    }
}
