/*
 * Wraps one Post, which is null by default and may be reassigned later.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.Post

class PhotoDetails(
    var post: Post? = null
)
