/*
 * Turns a paged ticket response into a TicketListPage of TicketSummary entries plus an offset
 * pagination marker. Each items entry is read field by field into a fresh TicketSummary, and its
 * nested event and place objects are copied into the summary's event and place parts. An entry
 * missing any required number or either nested object is dropped without error, so only complete
 * summaries reach the list. The page's max_offset is read last, after all items.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.TicketListPage
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

class EventTicketPageParser : JsonDeserializer<TicketListPage> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TicketListPage {
        val jsonObject = json.asJsonObject
        val ticketListPage = TicketListPage()
        // A missing or non-array items member throws here, which fails the whole page instead of
        // yielding an empty one.
        jsonObject["items"].asJsonArray.forEach { it ->
            val element = it.asJsonObject
            val ticket = TicketSummary()
            val ticketInfo = ticket.shortTicketInfo
            ticketInfo.id = element.getInt("id") ?: return@forEach
            ticketInfo.capacity = element.getInt("price") ?: return@forEach
            ticketInfo.sold = element.getInt("tickets_count") ?: return@forEach
            ticketInfo.categoryName = element.getStringOrEmpty("name")
            ticketInfo.expiresAt = element.getLong("created_at") ?: return@forEach
            val event = element.getJsonObject("event") ?: return@forEach
            val place = event.getJsonObject("place") ?: return@forEach
            ticket.place.businessId = place.getInt("id") ?: return@forEach
            ticket.place.logoUrl = place.getStringOrEmpty("logo_url")
            ticket.place.name = place.getStringOrNull("name") ?: return@forEach
            ticket.event.id = event.getInt("id") ?: return@forEach
            ticket.event.startTime = event.getLong("start_at") ?: return@forEach
            // This is copied from the place name read just above, so the event carries the same
            // non-null name; it must stay after that read.
            ticket.event.placeName = ticket.place.name
            ticket.event.name = event.getStringOrEmpty("name")
            ticket.event.resourceType = ResourceType.EVENT
            ticketListPage.listOfTickets.add(ticket)
        }
        ticketListPage.offsetPagination =
            OffsetPagination(jsonObject["pagination"].asJsonObject["max_offset"].asInt)

        return ticketListPage
    }
}
