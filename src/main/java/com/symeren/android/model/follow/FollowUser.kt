package com.symeren.android.model.follow

import android.content.Context
import android.support.v4.content.ContextCompat
import com.symeren.android.R
import com.symeren.android.model.request.RequestType

/**
 * The button getters below follow highlighted, not following, so the two can show different
 * states.
 */
class FollowUser constructor(
    var userId: Int = 0,
    var displayName: String = "",
    var photoUrl: String = "",
    var following: Boolean = false,
    var followerCount: Int = 0,
    var highlighted: Boolean = false,
    var selected: Boolean = false
) {
    /**
     * Names the request to send next, the opposite of the current state: following gives UNFOLLOW.
     */
    val requestType: RequestType
        get() = if (following) RequestType.UNFOLLOW else RequestType.FOLLOW

    /**
     * Create text to be displayed on the follow button
     */
    fun getButtonText(context: Context): String {
        val text = context.getString(if (highlighted) R.string.text_following else R.string.text_follow)
        // Upper-cases with the default locale of the device.
        return text.toUpperCase()
    }

    /**
     * Choose the icon to be displayed on the follow button
     */
    fun getButtonIcon(): Int =
        if (highlighted) R.drawable.ic_check_gradient else R.drawable.ic_check

    /**
     * Choose the color of the follow button text
     */
    fun getButtonColor(context: Context): Int {
        // Resolves a color value, not a resource id, so a context is needed.
        return ContextCompat.getColor(context, if (highlighted) android.R.color.black else android.R.color.white)
    }
}
