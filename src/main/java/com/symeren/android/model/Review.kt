/*
 * Holds one review with its text, counters, like state and author, plus helpers that format values
 * for display and pick the request type or icon. The timestamp is in seconds, and toggleLike
 * adjusts score from the current liked flag.
 */
package com.symeren.android.model

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.user.User
import com.symeren.android.util.findLineBreak
import com.symeren.android.util.formatLikes
import com.symeren.android.util.formatRelativeDate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("unused")
class Review(
    var reviewId: Int = 0,
    var text: String = "",
    var likeCount: Int = 0,
    var score: Int = 0,
    var timestamp: Long = 0L,
    var disliked: Boolean = false,
    var liked: Boolean = false,
    var user: User? = null,
    var hidden: Boolean = false
) {
    fun formatScore(context: Context): String {
        return this.score.formatLikes(context)
    }

    fun formatTimestamp(context: Context, dateFormat: SimpleDateFormat, timeFormat: SimpleDateFormat): String {
        // The seconds are scaled to milliseconds, and the formatted text is uppercased in the
        // default locale.
        return Date(this.timestamp * 1000).formatRelativeDate(context, dateFormat, timeFormat).uppercase(Locale.getDefault())
    }

    /**
     * Returns true when the findLineBreak result reports isLoading; otherwise the length must
     * strictly exceed i, so 100 characters with i of 100 gives false.
     */
    fun isTextLongerThan(i: Int): Boolean {
        val lineBreak = this.text.findLineBreak()
        return if (lineBreak.isLoading) {
            true
        } else {
            this.text.length > i
        }
    }

    /**
     * DISLIKE when disliked is set, otherwise LIKE.
     */
    val requestType: RequestType
        get() = if (this.disliked) {
            RequestType.DISLIKE
        } else RequestType.LIKE

    fun getLikeIcon(): Int =
        if (this.liked) {
            R.drawable.ic_liked
        } else R.drawable.ic_not_liked

    fun toggleLike(context: Context): String? {
        // Decrements score when liked and increments it otherwise, leaving liked itself unchanged.
        score = if (this.liked) {
            score - 1
        } else score + 1
        return formatScore(context)
    }
}
