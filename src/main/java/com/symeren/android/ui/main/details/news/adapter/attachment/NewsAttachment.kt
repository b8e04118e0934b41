/*
 * Mutable data holder for one news attachment, carrying its preview and file URLs, source
 * business, size, content type and playback and cache flags, plus one helper that turns the stored
 * timestamp into display text through formatRelativeDate.
 */
package com.symeren.android.ui.main.details.news.adapter.attachment

import android.content.Context
import com.symeren.android.model.feed.ContentType
import com.symeren.android.model.place.Business
import com.symeren.android.util.formatRelativeDate
import java.text.SimpleDateFormat
import java.util.Date

class NewsAttachment(var index: Int = 0,
                     var timestamp: Long = 0,
                     var title: String = "",
                     var previewUrl: String = "",
                     var fileUrl: String = "",
                     var source: Business? = null,
                     var fileSize: Int = 0,
                     var contentType: ContentType? = null,
                     var playable: Boolean = false,
                     var duration: Int = 0,
                     var cached: Boolean = false) {

    fun formatTimestamp(context: Context,
                        dateFormat: SimpleDateFormat,
                        timeFormat: SimpleDateFormat): String {
        // The timestamp is held in seconds, while Date expects milliseconds, so 1500000000 becomes
        // 1500000000000 before formatting.
        return Date(timestamp * 1000).formatRelativeDate(context, dateFormat, timeFormat)
    }
}
