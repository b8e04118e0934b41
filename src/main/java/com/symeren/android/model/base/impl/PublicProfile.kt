/*
 * Holds a user's public profile as a mutable set of fields. Every parameter has a default, so an
 * empty instance can be built and filled in afterwards.
 */
package com.symeren.android.model.base.impl

class PublicProfile(
    var userId: Int = 0, var name: String? = null, var headline: String? = null,
    var location: String? = null, var company: String? = null, var school: String? = null,
    var website: String? = null, var verified: Boolean = false, var isPremium: Boolean = false,
    var isOnline: Boolean = false, var followerCount: Int = 0, var followingCount: Int = 0,
    var postCount: Int = 0, var isHidden: Boolean = false
)
