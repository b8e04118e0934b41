/*
 * Wraps feed sections; isIconShown is true only when the list is empty.
 */
package com.symeren.android.ui.main.details.place.info.adapter.icons

import com.symeren.android.model.feed.FeedSection

class MediaSection(var media: List<FeedSection> = ArrayList()) : IconProvider {

    override fun isIconShown(): Boolean {
        return media.isEmpty()
    }
}
