/*
 * Counts sent, received and total items for an event, each starting at 0.
 */
package com.symeren.android.model.event

class EventStats(
        var sent: Int = 0,
        var received: Int = 0,
        var total: Int = 0
)
