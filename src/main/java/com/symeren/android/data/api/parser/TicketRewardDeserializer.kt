/*
 * Builds a TicketRewardText from a response that holds a ticket_category object and an optional
 * reward object. The category fills the TicketSummary's short info, and its nested event object
 * becomes a FeedEvent. The event's optional place object becomes a Business, which also supplies
 * the event's place name. The reward part adds an optional text and a list of RewardHighlight
 * entries. Missing required numbers or an unknown ticket status throw IllegalStateException and
 * fail the parse, while optional parts are left unset.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.TicketRewardText
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.notifications.notifications.IconPosition
import com.symeren.android.model.notifications.notifications.IconResource
import com.symeren.android.model.notifications.notifications.RewardHighlight
import com.symeren.android.model.place.Business
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

class TicketRewardDeserializer : JsonDeserializer<TicketRewardText> {

    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): TicketRewardText {
        val rewardText = TicketRewardText()

        val ticketWallCategory = json.asJsonObject.get("ticket_category").asJsonObject
        val ticketPack = TicketSummary()
        val place = ticketWallCategory.getJsonObject("event")
        val shortTicketInfo = ticketPack.shortTicketInfo

        // Fields are read under keys that differ from their names: capacity comes from price,
        // price from total_price, sold from tickets_count and expiresAt from created_at.
        shortTicketInfo.id =
            ticketWallCategory.getInt("id") ?: throw IllegalStateException("No id")
        shortTicketInfo.capacity =
            ticketWallCategory.getInt("price") ?: throw IllegalStateException("No price")
        shortTicketInfo.price =
            ticketWallCategory.getInt("total_price") ?: throw IllegalStateException("No total price")
        shortTicketInfo.sold = ticketWallCategory.getInt("tickets_count")
            ?: throw IllegalStateException("No tickets count")
        shortTicketInfo.categoryName = ticketWallCategory.getStringOrEmpty("name")
        shortTicketInfo.expiresAt =
            ticketWallCategory.getLong("created_at") ?: throw IllegalStateException("No created at")

        // A place without an id gets businessId 0 instead of failing.
        place.getJsonObject("place")?.let {
            val inputPlace = Business()
            inputPlace.businessId = it.getInt("id") ?: 0
            inputPlace.name = it.getStringOrEmpty("name")
            inputPlace.logoUrl = it.getStringOrEmpty("logo_url")
            ticketPack.place = inputPlace
        }

        val inputEvent = FeedEvent()

        inputEvent.id =
            place.getInt("id") ?: throw IllegalStateException("No event id")
        // end_at is optional and defaults to 0, while start_at and created_at are required.
        inputEvent.validUntil = place.getLong("end_at") ?: 0
        inputEvent.startTime =
            place.getLong("start_at") ?: throw IllegalStateException("No start at ")
        inputEvent.createdAt =
            place.getLong("created_at") ?: throw IllegalStateException("No created at")

        inputEvent.name = place.getStringOrEmpty("name")
        // Reads ticketPack.place after the place block above, so it sees the Business set there
        // when the event has a place object.
        inputEvent.placeName = ticketPack.place.name
        inputEvent.resourceType = ResourceType.EVENT
        inputEvent.imageUrl = place.getStringOrEmpty("feed_cover_url")
        val ticketsStatus = place.getStringOrEmpty("tickets_status")
        // The status string is matched to a TicketButtonStatus constant by name, ignoring case; a
        // missing status, or one with no matching constant, throws.
        inputEvent.ticketButtonStatus = TicketButtonStatus.values()
            .find {
                it.name.equals(
                    ticketsStatus,
                    ignoreCase = true
                )
            }
            ?: throw IllegalStateException("Wrong status")

        place.getJsonObject("event_type")?.let {
            inputEvent.eventType = it.getStringOrEmpty("name")
        }

        ticketPack.event = inputEvent

        rewardText.ticketPack = ticketPack

        // The reward object is optional; without it, text is not assigned here and the highlight
        // list stays as TicketRewardText created it.
        json.asJsonObject.getJsonObject("reward")?.let {

            rewardText.text = it.getStringOrNull("text")

            it.getJsonArray("highlights")?.let {

                for (item in it) {
                    item.asJsonObject.run {
                        // Highlights without a phrase are skipped.
                        this.getStringOrNull("phrase")?.let {

                            val rewardHighlight = RewardHighlight()

                            rewardHighlight.phrase = it

                            val icon = this.getStringOrEmpty("icon")
                            // Unlike the ticket status, an icon or position name with no matching
                            // constant leaves that field null instead of throwing.
                            rewardHighlight.icon = IconResource.values()
                                .find { iconResource ->
                                    iconResource.name.equals(
                                        icon,
                                        ignoreCase = true
                                    )
                                }

                            val position = this.getStringOrEmpty("position")
                            rewardHighlight.position = IconPosition
                                .values()
                                .find { iconPosition ->
                                    iconPosition.name.equals(
                                        position,
                                        ignoreCase = true
                                    )
                                }

                            // Highlights are appended in the order of the highlights array.
                            rewardText.rewardHighlights.add(rewardHighlight)
                        }
                    }
                }
            }
        }

        return rewardText
    }
}
