/*
 * Wraps a single Comment, defaulting to a newly constructed Comment.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.comment.Comment

class CommentHolder(
    var comment: Comment = Comment()
)
