/*
 * A mutable pair of integers, both defaulting to zero.
 */
package com.symeren.android.data.api.response

class IntPair(
    var first: Int = 0,
    var second: Int = 0
)
