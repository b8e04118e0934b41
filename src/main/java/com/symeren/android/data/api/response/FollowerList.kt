/*
 * Wraps a fixed mutable list of untyped follower entries, empty by default.
 */
package com.symeren.android.data.api.response

class FollowerList(
    val listOfFollowers: MutableList<Any> = ArrayList()
)
