/*
 * Pairs one page of FeedItem news entries with an OffsetPagination, both defaulting to new
 * instances.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.pagination.OffsetPagination

class NewsPage2(
    val listOfNews: MutableList<FeedItem> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
