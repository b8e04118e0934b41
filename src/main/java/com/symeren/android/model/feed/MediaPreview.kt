package com.symeren.android.model.feed

class MediaPreview(
    private var thumbnailUrl: String = "",
    private var videoUrl: String = ""
) : FeedEntry, FeedSection {

    fun getThumbnailUrl(): String = thumbnailUrl

    fun setThumbnailUrl(thumbnailUrl: String) {
        this.thumbnailUrl = thumbnailUrl
    }

    fun getVideoUrl(): String = videoUrl

    fun setVideoUrl(videoUrl: String) {
        this.videoUrl = videoUrl
    }

    /**
     * Both URLs must be non-empty; a thumbnail without a video returns false.
     */
    fun hasMedia(): Boolean =
        thumbnailUrl.isNotEmpty() && videoUrl.isNotEmpty()
}
