/*
 * Marks an event span by integer start and end, both 0 by default.
 */
package com.symeren.android.model.event

class EventRange(
        val start: Int = 0,
        val end: Int = 0
) : EventMarker
