/*
 * Feed item pairing thumbnail and video URLs; hasMedia needs both non-empty.
 */
package com.symeren.android.model.feed

class MediaPreview(
    var thumbnailUrl: String = "",
    var videoUrl: String = ""
) : FeedEntry, FeedSection {

    fun hasMedia(): Boolean =
        thumbnailUrl.isNotEmpty() && videoUrl.isNotEmpty()
}
