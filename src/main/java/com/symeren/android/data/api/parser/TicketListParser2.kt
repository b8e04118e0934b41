/*
 * Reads a bare JSON array of ticket categories into a TicketList of EventDetails. Each entry
 * carries its own copy of the event name, start time, place name and cover image, taken from flat
 * event_ fields. No pagination is read, because the root is an array rather than a page object.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.TicketList
import com.symeren.android.model.wallet.ticket.EventDetails
import com.symeren.android.util.getInt
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class TicketListParser2 : JsonDeserializer<TicketList> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TicketList {
        val ticketList = TicketList()
        // A non-array root or a non-object element throws, which fails the whole list.
        json.asJsonArray.forEach { it ->
            val element = it.asJsonObject
            val ticket = EventDetails()
            // Entries lacking id, price, available_tickets or event_start_at are skipped, and text
            // fields default to empty strings.
            ticket.id = element.getInt("id") ?: return@forEach
            ticket.categoryName = element.getStringOrEmpty("name")
            ticket.description = element.getStringOrEmpty("description")
            ticket.price = element.getInt("price") ?: return@forEach
            ticket.remaining = element.getInt("available_tickets") ?: return@forEach
            ticket.eventName = element.getStringOrEmpty("event_name")
            ticket.startTime = element.getLong("event_start_at") ?: return@forEach
            ticket.placeName = element.getStringOrEmpty("event_place_name")
            ticket.bgUrl = element.getStringOrEmpty("event_feed_cover_url")
            ticketList.listOfTickets.add(ticket)
        }
        return ticketList
    }
}
