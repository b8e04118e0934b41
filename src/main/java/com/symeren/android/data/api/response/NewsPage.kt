/*
 * Holds a page of FeedItem news and offset pagination, both defaulting to empty values.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.pagination.OffsetPagination

class NewsPage(
    val listOfNews: MutableList<FeedItem> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
