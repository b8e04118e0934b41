/*
 * Exposes user data as a BaseModel and offers the bio flattened to one line.
 */
package com.symeren.android.model.base2

import com.symeren.android.model.user.User

class UserProfile(
    var userId: Int = 0,
    var name: String? = null,
    var bio: String? = null,
    var avatarUrl: String? = null,
    var level: Int = 0,
    var points: Int = 0,
    var rank: Int = 0
) : BaseModel {

    /**
     * Arguments bind by position, so the User's three counts fill level, points and rank in that
     * order.
     */
    constructor(user: User) : this(
        user.userId, user.name, user.bio, user.avatarUrl,
        user.postCount, user.followerCount, user.followingCount
    )

    private val newlinePattern = "\n+".toRegex()

    /**
     * Recomputed on each read. Runs of newlines become single spaces, and a null bio stays null.
     */
    val bioOneLine get() = bio?.replace(newlinePattern, " ")
}
