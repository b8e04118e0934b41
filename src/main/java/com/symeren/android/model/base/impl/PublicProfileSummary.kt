/*
 * Wraps profile fields as a BaseModel and derives display decisions from them. Each visibility
 * check returns false when its value is empty or zero, or when isHidden is set. Location can also
 * be read flattened to a single line.
 */
package com.symeren.android.model.base.impl

import com.symeren.android.model.base2.BaseModel

class PublicProfileSummary(
    var userId: Int = 0, var name: String? = null, var headline: String? = null,
    var location: String? = null, var company: String? = null, var followerCount: Int = 0,
    var followingCount: Int = 0, var postCount: Int = 0, var isOnline: Boolean = false,
    var school: String? = null, var isPremium: Boolean = false, var isHidden: Boolean = false,
    var verified: Boolean = false, var isPinned: Boolean = false
) : BaseModel {

    /**
     * Arguments bind by position to the primary constructor's parameter order, not by name, so
     * their order decides which field each value fills.
     */
    constructor(publicProfile: PublicProfile) : this(
        publicProfile.userId,
        publicProfile.name,
        publicProfile.headline,
        publicProfile.location,
        publicProfile.company,
        publicProfile.followerCount,
        publicProfile.followingCount,
        publicProfile.postCount,
        publicProfile.isOnline,
        publicProfile.school,
        publicProfile.isOnline,
        publicProfile.isPremium,
        publicProfile.verified,
        publicProfile.isHidden
    )

    private val newlinePattern = "\n+".toRegex()

    /**
     * A null or empty school gives false before isHidden is checked. A non-empty school with
     * isHidden true also gives false.
     */
    fun hasVisibleSchool() = when {
        school.isNullOrEmpty() -> false
        isHidden -> false
        else -> true
    }

    fun hasFollowingVisible() = when {
        followingCount == 0 -> false
        isHidden -> false
        else -> true
    }

    fun hasPostsVisible() = when {
        postCount == 0 -> false
        isHidden -> false
        else -> true

    }

    /**
     * Each run of newlines becomes one space, so "A\n\nB" gives "A B". A null location stays null.
     */
    fun getLocationOneLine() = location?.replace(newlinePattern, " ")
}
