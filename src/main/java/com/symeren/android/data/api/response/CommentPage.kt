/*
 * Pairs one page of comments with an OffsetPagination; the list reference is fixed, its contents
 * mutable.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.comment.Comment
import com.symeren.android.model.pagination.OffsetPagination

class CommentPage(
    val listOfComments: MutableList<Comment> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
