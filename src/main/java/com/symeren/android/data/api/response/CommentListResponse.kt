/*
 * Holds one page of Review items plus offset pagination, each defaulting to empty values.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.Review
import com.symeren.android.model.pagination.OffsetPagination

class CommentListResponse(
    val listOfReviews: ArrayList<Review> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
