/*
 * Wraps an event's ticket statistics; isExpanded is always false whatever the stats hold.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

import com.symeren.android.model.event.EventStats

class EventTicketsItem(var eventTickets: EventStats = EventStats()) : ExpandableItem {
    override val isExpanded: Boolean get() {
        return false
    }
}
