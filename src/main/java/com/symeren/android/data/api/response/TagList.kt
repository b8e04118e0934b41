/*
 * Wraps a reassignable ArrayList of Tag entries, empty by default.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.base2.Tag

class TagList(
    var tags: ArrayList<Tag> = ArrayList()
)
