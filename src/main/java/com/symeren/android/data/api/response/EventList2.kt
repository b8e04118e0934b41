/*
 * Wraps a fixed mutable list of Venue entries, empty by default.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.location.Venue

class EventList2(
    val listOfEvents: MutableList<Venue> = ArrayList()
)
