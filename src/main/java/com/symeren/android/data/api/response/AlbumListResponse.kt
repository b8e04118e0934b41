/*
 * Holds one page of FeedResource albums with its offset pagination; both default to empty values.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.pagination.OffsetPagination

class AlbumListResponse(
    val listOfAlbums: ArrayList<FeedResource> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
