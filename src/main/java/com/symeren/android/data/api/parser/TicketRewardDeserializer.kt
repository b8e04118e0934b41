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

/**
 * Builds a TicketRewardText from an object that holds "ticket_category", with "event" nested
 * inside it, and an optional "reward".
 */
class TicketRewardDeserializer : JsonDeserializer<TicketRewardText> {

    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): TicketRewardText {
        val rewardText = TicketRewardText()

        // A missing or non-object "ticket_category" throws here, so the whole response fails
        // rather than yielding a partial ticket.
        val ticketWallCategory = json.asJsonObject.get("ticket_category").asJsonObject
        val ticketPack = TicketSummary()
        val place = getJsonObject(ticketWallCategory, "event")
        val shortTicketInfo = ticketPack.shortTicketInfo

        shortTicketInfo.id =
            getInt(ticketWallCategory, "id") ?: throw IllegalStateException("No id")
        shortTicketInfo.capacity =
            getInt(ticketWallCategory, "price") ?: throw IllegalStateException("No price")
        shortTicketInfo.price =
            getInt(ticketWallCategory, "total_price") ?: throw IllegalStateException("No total price")
        shortTicketInfo.sold = getInt(ticketWallCategory, "tickets_count")
            ?: throw IllegalStateException("No tickets count")
        shortTicketInfo.categoryName = getStringOrEmpty(ticketWallCategory, "name")
        shortTicketInfo.expiresAt =
            getLong(ticketWallCategory, "created_at") ?: throw IllegalStateException("No created at")

        // "place" sits inside the event object. When it is absent, ticketPack.place keeps its
        // default. A place without an id gets businessId 0.
        getJsonObject(place, "place")?.let {
            val inputPlace = Business()
            inputPlace.businessId = getInt(it, "id") ?: 0
            inputPlace.name = getStringOrEmpty(it, "name")
            inputPlace.logoUrl = getStringOrEmpty(it, "logo_url")
            ticketPack.place = inputPlace
        }

        val inputEvent = FeedEvent()

        inputEvent.id =
            getInt(place, "id") ?: throw IllegalStateException("No event id")
        // A missing "end_at" becomes 0, while "start_at" and "created_at" are required and throw.
        inputEvent.validUntil = getLong(place, "end_at") ?: 0
        inputEvent.startTime =
            getLong(place, "start_at") ?: throw IllegalStateException("No start at ")
        inputEvent.createdAt =
            getLong(place, "created_at") ?: throw IllegalStateException("No created at")

        // This reads ticketPack.place, so it must stay after the place block above.
        inputEvent.id = ticketPack.place.businessId
        inputEvent.name = getStringOrEmpty(place, "name")
        inputEvent.resourceType = ResourceType.EVENT
        inputEvent.imageUrl = getStringOrEmpty(place, "feed_cover_url")
        val ticketsStatus = getStringOrEmpty(place, "tickets_status")
        // Matching is case-insensitive on the enum constant name, so "open" and "OPEN" give the
        // same status. An unknown or empty status throws.
        inputEvent.ticketButtonStatus = TicketButtonStatus.values()
            .find {
                it.name.equals(
                    ticketsStatus,
                    ignoreCase = true
                )
            }
            ?: throw IllegalStateException("Wrong status")

        getJsonObject(place, "event_type")?.let {
            inputEvent.eventType = getStringOrEmpty(it, "name")
        }

        ticketPack.event = inputEvent

        rewardText.ticketPack = ticketPack

        // "reward" is optional. Without it, text and rewardHighlights keep their defaults and the
        // ticket is still returned.
        getJsonObject(json.asJsonObject, "reward")?.let {

            rewardText.text = getStringOrNull(it,"text")

            getJsonArray(it, "highlights")?.let {

                for (item in it) {
                    item.asJsonObject.run {
                        // Highlights without a "phrase" are dropped silently. A non-object entry
                        // in "highlights" throws.
                        getStringOrNull(this, "phrase")?.let {

                            val rewardHighlight = RewardHighlight()

                            rewardHighlight.phrase = it

                            val icon = getStringOrEmpty(this, "icon")
                            // An unknown or empty icon leaves icon null instead of failing the
                            // highlight.
                            rewardHighlight.icon = IconResource.values()
                                .find { iconResource ->
                                    iconResource.name.equals(
                                        icon,
                                        ignoreCase = true
                                    )
                                }

                            val position = getStringOrEmpty(this, "position")
                            // An unknown or empty position leaves position null, as with icon.
                            rewardHighlight.position = IconPosition
                                .values()
                                .find { iconPosition ->
                                    iconPosition.name.equals(
                                        position,
                                        ignoreCase = true
                                    )
                                }

                            rewardText.rewardHighlights.add(rewardHighlight)
                        }
                    }
                }
            }
        }

        return rewardText
    }
}
