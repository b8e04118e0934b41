/*
 * Parses a paged JSON object into a TicketEventPage. Each entry under items becomes a
 * TicketSummary whose shortTicketInfo, place and event are filled in place, and
 * pagination.max_offset becomes its OffsetPagination. Entries that lack a required number, the
 * event object or its place are skipped. A missing items array or pagination block fails the whole
 * parse.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.TicketEventPage
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class TicketPageDeserializer : JsonDeserializer<TicketEventPage> {
  override fun deserialize(
      json: JsonElement,
      typeOfT: Type?,
      context: JsonDeserializationContext?
  ): TicketEventPage {
    val ticketEventPage = TicketEventPage()
    val o = json.asJsonObject
    // o[...] returns null for an absent key, so asJsonArray then throws a NullPointerException.
    val items = o["items"].asJsonArray
    for (element in items) {
      val item = element.asJsonObject
      val ticket = TicketSummary()
      val shortTicketInfo = ticket.shortTicketInfo
      // Items missing any required field are skipped.
      shortTicketInfo.id = item.getInt("id") ?: continue
      shortTicketInfo.capacity = item.getInt("price") ?: continue
      shortTicketInfo.price = item.getInt("total_price") ?: continue
      shortTicketInfo.sold = item.getInt("tickets_count") ?: continue
      shortTicketInfo.categoryName = item.getStringOrEmpty("name")
      shortTicketInfo.expiresAt = item.getLong("created_at") ?: continue

      // Skipping here discards a ticket that is already partly filled. Nothing has been added yet,
      // so no half-built entry reaches the list.
      val event = item.getJsonObject("event") ?: continue
      val place = event.getJsonObject("place") ?: continue

      ticket.place.businessId = place.getInt("id") ?: continue
      ticket.place.name = place.getStringOrEmpty("name")
      ticket.place.logoUrl = place.getStringOrEmpty("logo_url")

      val ticketEvent = ticket.event

      ticketEvent.id = event.getInt("id") ?: continue
      // Only end_at is optional and defaults to 0; the start and creation times are required.
      ticketEvent.validUntil = event.getLong("end_at") ?: 0
      ticketEvent.startTime = event.getLong("start_at") ?: continue
      ticketEvent.createdAt = event.getLong("created_at") ?: continue
      // This must come after the place name is assigned above, or it copies the value
      // TicketSummary() started with.
      ticketEvent.placeName = ticket.place.name
      ticketEvent.name = event.getStringOrEmpty("name")
      ticketEvent.resourceType = ResourceType.EVENT
      ticketEvent.imageUrl = event.getStringOrEmpty("feed_cover_url")
      val eventType = event.getJsonObject("event_type")
      if (eventType != null) {
        ticketEvent.eventType = eventType.getStringOrEmpty("name")
      }

      ticketEventPage.listOfTicketEvents.add(ticket)
    }
    val pagination = o["pagination"].asJsonObject
    ticketEventPage.offsetPagination = OffsetPagination(pagination["max_offset"].asInt)
    return ticketEventPage
  }
}
