/*
 * Pairs an ArrayList of FeedResource albums with an OffsetPagination, both defaulting to new
 * instances.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.pagination.OffsetPagination

class AlbumPage(
    val listOfAlbums: ArrayList<FeedResource> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
