/*
 * Mutable like state for one item, giving the request type, icon and formatted count, base count
 * and timestamp that a view shows. toggleLike changes count in place, so later formatCount calls
 * read the new value.
 */
package com.symeren.android.ui.main.details.news.adapter.attachment

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.request.RequestType
import com.symeren.android.util.formatCountOrEmpty
import com.symeren.android.util.formatLikes
import com.symeren.android.util.formatRelativeDate
import java.text.SimpleDateFormat
import java.util.Date

class ReactionState(var position: Int = 0, var timestamp: Long = 0L, var disliked: Boolean = false,
                         var liked: Boolean = false, var baseCount: Int = 0, var count: Int = 0) {

    /**
     * DISLIKE wins whenever disliked is set, whatever liked holds; otherwise the result is LIKE.
     */
    val requestType: RequestType
        get() = if (disliked) RequestType.DISLIKE else RequestType.LIKE

    fun formatCount(context: Context) = count.formatLikes(context)

    fun formatTimestamp(context: Context, dateFormat: SimpleDateFormat,
                        timeFormat: SimpleDateFormat): String {
        return Date(timestamp * 1000).formatRelativeDate(context, dateFormat, timeFormat)
    }

    val likeIcon get() = if (liked) R.drawable.ic_liked else R.drawable.ic_not_liked

    fun formatBaseCount(context: Context) = baseCount.formatCountOrEmpty(context)

    fun toggleLike(context: Context): String {
        // Reads liked without changing it: with liked true and count 5 the result is 4, with liked
        // false it is 6.
        count += if (liked) -1 else 1
        return formatCount(context)
    }
}
