/*
 * Holds one comment's data as mutable fields with defaults and derives display values from them:
 * the vote request type, like count text, like icon and a relative time string. toggleLike changes
 * likeCount and returns the new text through getLikeCountText.
 */
package com.symeren.android.model.comment

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.request.RequestType
import com.symeren.android.util.findLineBreak
import com.symeren.android.util.formatLikes
import com.symeren.android.util.formatRelativeDate
import java.text.SimpleDateFormat
import java.util.Date

class Comment constructor(
    var commentId: Int = 0,
    var position: Int = 0,
    var userFullName: String = "",
    var userName: String = "",
    var verified: Boolean = false,
    var avatarUrl: String = "",
    var message: String = "",
    var likeCount: Int = 0,
    var disliked: Boolean = false,
    var liked: Boolean = false,
    var replyCount: Int = 0,
    var timestamp: Long = 0,
    var flagged: Boolean = false
) {
    /**
     * Depends only on disliked, so a comment with neither flag set still yields LIKE.
     */
    val voteType: RequestType
        get() = if (disliked) RequestType.DISLIKE else RequestType.LIKE

    fun toggleLike(context: Context): String {
        // Reads liked without changing it, so the count moves against the current state: liked
        // with 5 likes gives 4. The caller has to flip liked separately.
        likeCount = if (liked) likeCount - 1 else likeCount + 1
        return getLikeCountText(context)
    }

    fun formatTimestamp(context: Context, shortDateFormat: SimpleDateFormat, timeFormat: SimpleDateFormat): String {
        // timestamp is taken as seconds and scaled to the milliseconds Date expects, so 1500
        // becomes 1500000.
        return Date(timestamp * 1000).formatRelativeDate(context, shortDateFormat, timeFormat)
    }

    fun isMessageTooLong(maxLength: Int): Boolean {
        // The length test is strict, so a message of exactly maxLength characters passes that
        // part.
        return message.findLineBreak(7).isLoading || message.length > maxLength
    }

    fun getLikeIcon(): Int =
        if (liked) R.drawable.ic_liked else R.drawable.ic_not_liked

    fun getLikeCountText(context: Context): String {
        return likeCount.formatLikes(context)
    }
}
