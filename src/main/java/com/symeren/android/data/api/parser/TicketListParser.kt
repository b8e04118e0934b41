/*
 * Reads a top-level JSON array, not an object, into a TicketListResponse whose listOfTickets holds
 * one Ticket per kept entry. Nothing about pagination is read. An entry is skipped when its id or
 * event_name is missing or when its status matches no TicketStatus name.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.TicketListResponse
import com.symeren.android.model.wallet.ticket.Ticket
import com.symeren.android.model.wallet.ticket.TicketStatus
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

class TicketListParser : JsonDeserializer<TicketListResponse> {

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = parseTicketList(json, type, context)

    private fun parseTicketList(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = TicketListResponse().apply {
        json.asJsonArray.map {
            it.asJsonObject
        }.forEach {
            val listItem = Ticket().apply {
                id = it.getInt("id") ?: return@forEach
                hash = it.getStringOrEmpty("code")
                // getStringOrNull lets a missing event_name skip the ticket, whereas code and
                // category_name never cause a skip.
                eventName = it.getStringOrNull("event_name") ?: return@forEach
                categoryName = it.getStringOrEmpty("category_name")

                // The status string is compared with each TicketStatus name ignoring case; with no
                // match, return@forEach drops this ticket.
                status = TicketStatus.values().firstOrNull { status -> status.name.equals(it.getStringOrEmpty("status"), true)}
                    ?: return@forEach
            }
            listOfTickets.add(listItem)
        }
    }
}
