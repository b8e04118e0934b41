/*
 * Turns one event-detail JSON object into the ordered list of adapter items for the event info
 * screen. deserialize reads the root object once and fills one item object per screen section,
 * using 0, empty strings or empty lists when a key is missing. Some sections share data: the
 * header copies the ticket status already resolved for the info item, and the time and place items
 * hold the same Business object. A missing or unknown tickets_status, or an invite block without
 * its title text or highlights, throws and fails the whole parse.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.EventInfoItemList
import com.symeren.android.model.event.Admission
import com.symeren.android.model.event.EventBonus
import com.symeren.android.model.event.EventStats
import com.symeren.android.model.feed.MediaPreview
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.invite.InviteCardData
import com.symeren.android.model.notifications.notifications.IconPosition
import com.symeren.android.model.notifications.notifications.IconResource
import com.symeren.android.model.notifications.notifications.RewardHighlight
import com.symeren.android.model.place.Business
import com.symeren.android.ui.main.details.event.info.adapter.item.AdmissionsItem
import com.symeren.android.ui.main.details.event.info.adapter.item.BonusesItem
import com.symeren.android.ui.main.details.event.info.adapter.item.DescriptionItem
import com.symeren.android.ui.main.details.event.info.adapter.item.DressCodeItem
import com.symeren.android.ui.main.details.event.info.adapter.item.EventHeaderItem
import com.symeren.android.ui.main.details.event.info.adapter.item.EventInfo
import com.symeren.android.ui.main.details.event.info.adapter.item.EventTicketsItem
import com.symeren.android.ui.main.details.event.info.adapter.item.EventTime
import com.symeren.android.ui.main.details.event.info.adapter.item.MediaItems
import com.symeren.android.ui.main.details.event.info.adapter.item.MusicLines
import com.symeren.android.ui.main.details.event.info.adapter.item.MusicStyles
import com.symeren.android.ui.main.details.event.info.adapter.item.Place
import com.symeren.android.ui.main.details.event.info.adapter.item.Tags
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getDouble
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type
import java.util.Locale

/**
 * Gson deserializer for EventInfoItemList; the class has no fields, so each call works only on the
 * element it is given.
 */
class EventDetailParser : JsonDeserializer<EventInfoItemList> {
    override fun deserialize(
        json: JsonElement, type: Type?, context: JsonDeserializationContext?
    ) = EventInfoItemList().apply {
        // asJsonObject throws IllegalStateException when the root is not a JSON object, so nothing
        // below runs on arrays or primitives.
        val jsonObject = json.asJsonObject
        val eventInfo = EventInfo().apply {
            eventId = jsonObject.getInt("id") ?: 0
            title = jsonObject.getStringOrEmpty("name")
            // The relative cover path gets a fixed base prefix; a missing cover_url still yields
            // the bare prefix rather than an empty string.
            coverUrl = "https://app.example/" + jsonObject.getStringOrEmpty("cover_url")
            startTime = jsonObject.getLong("start_at") ?: 0L
            liked = jsonObject.getBoolean("is_liked")
            ticketCount = jsonObject.getInt("likes_count") ?: 0
            shareUrl = jsonObject.getStringOrEmpty("share_url")
            viewCount = jsonObject.getInt("tickets_left") ?: 0
            ticketPrice = jsonObject.getInt("comments_count") ?: 0
            val eventType = jsonObject.getJsonObject("event_type")
            // eventType keeps its default when the event_type object is absent.
            if (eventType != null) {
                this.eventType = eventType.getStringOrEmpty("name")
            }
            // The status is matched against TicketButtonStatus names ignoring case, so "open"
            // would match a constant named OPEN; a missing key gives an empty string that matches
            // nothing, and error then throws IllegalStateException.
            val status = jsonObject
                .getStringOrEmpty("tickets_status")
                .let { name ->
                    TicketButtonStatus.values().find { it.name.equals(name, true) }
                        ?: error("No tickets status")
                }
            ticketButtonStatus = status
            val inviteInfo = jsonObject.getJsonObject("invite_info")
            if (inviteInfo != null) {
                // The invite card is built only when invite_info exists; inside it the title text
                // and title highlights are required and throw when missing, while reward is
                // optional.
                invite = InviteCardData().apply {
                    resourceType = ResourceType.EVENT
                    val title = inviteInfo.getJsonObject("title")
                    this.title = title.getStringOrNull("text") ?: error("No title")
                    val highlights = title
                        .getJsonArray("highlights")
                        ?.map { it.asJsonObject } ?: error("No title highlights")
                    // Each highlight adds its phrase, or an empty string when it has none, so
                    // titleHighlights keeps one entry per array element in order.
                    highlights.map { titleHighlights.add(it.getStringOrEmpty("phrase")) }
                    inviteCount = inviteInfo.getInt("invite_id")
                    rewardCount = inviteInfo.getInt("client_id")
                    avatarUrl = inviteInfo.getStringOrEmpty("avatar_url")
                    val reward = inviteInfo.getJsonObject("reward")
                    if (reward != null) {
                        description = reward.getStringOrNull("text")
                        // Once a reward object exists its highlights array is mandatory here,
                        // unlike the header reward below, where a missing array just yields no
                        // highlights.
                        val rewardHighlights = reward
                            .getJsonArray("highlights")
                            ?.map { it.asJsonObject } ?: error("No reward highlights")
                        rewardHighlights.map {
                            val phrase = it.getStringOrNull("phrase")
                            // Highlights without a phrase are dropped; icon and position stay null
                            // when their strings match no enum name ignoring case.
                            if (phrase != null) {
                                this.rewardHighlights.add(RewardHighlight().apply {
                                    this.phrase = phrase
                                    this.icon = IconResource.values().firstOrNull { icon ->
                                        icon.name.equals(it.getStringOrEmpty("icon"), true)
                                    }
                                    this.position = IconPosition.values().firstOrNull { pos ->
                                        pos.name.equals(it.getStringOrEmpty("position"), true)
                                    }
                                })
                            }
                        }
                    }
                }
            }
        }
        val eventHeaderItem = EventHeaderItem().apply {
            rank = jsonObject.getInt("id") ?: 0
            followersCount = jsonObject.getInt("followers_count") ?: 0
            showFollowers = jsonObject.getBoolean("is_followed")
            // Each follower avatar gets the same base prefix; a missing followers array leaves
            // followersAvatars empty.
            val followers = jsonObject.getJsonArray("followers")?.map { it.asJsonObject }
            followers?.map { followersAvatars.add("https://app.example/" + it.getStringOrEmpty("avatar_url")) }
            // Copies the status resolved for eventInfo, so eventInfo has to be built before this
            // item.
            ticketButtonStatus = eventInfo.ticketButtonStatus
            val reward = jsonObject.getJsonObject("reward")
            if (reward != null) {
                description = reward.getStringOrNull("text")
                val rewardHighlights = reward
                    .getJsonArray("highlights")
                    ?.map { it.asJsonObject }
                rewardHighlights?.map {
                    val phrase = it.getStringOrNull("phrase")
                    if (phrase != null) {
                        this.rewardHighlights.add(RewardHighlight().apply {
                            this.phrase = phrase
                            this.icon = IconResource.values().firstOrNull { icon ->
                                icon.name.equals(it.getStringOrEmpty("icon"), true)
                            }
                            this.position = IconPosition.values().find { pos ->
                                pos.name.equals(it.getStringOrEmpty("position"), true)
                            }
                        })
                    }
                }
            }
        }
        val mediaItems = MediaItems().apply {
            // The event's video, when it has one, goes before the photos, as on a place.
            MediaPreview(jsonObject.getStringOrEmpty("video_thumb_url"), jsonObject.getStringOrEmpty("video_url"))
                .takeIf { it.hasMedia() }?.let { media.add(it) }
            val photos = jsonObject.getJsonArray("photos")?.map { it.asJsonObject }
            photos?.forEach {
                // run returns null when a photo has no id, which skips that photo; otherwise name
                // holds the prefixed thumbnail and type holds the raw detail_url.
                val media = OfferSummary().run {
                    id = it.getInt("id") ?: return@run null
                    name = "https://app.example/" + it.getStringOrEmpty("thumb_url")
                    this.type = it.getStringOrEmpty("detail_url")
                    return@run this
                }
                if (media != null) {
                    this.media.add(media)
                }
            }
        }
        val descriptionItem = DescriptionItem().apply {
            description = jsonObject.getStringOrEmpty("description")
        }
        // Place starts empty and receives the same Business instance as eventTime when the place
        // object exists; without it both keep their defaults.
        val place = Place()
        val eventTime = EventTime().apply {
            startTime = jsonObject.getLong("start_at") ?: 0L
            endTime = jsonObject.getLong("end_at") ?: 0L
            val placeWithGeo = jsonObject.getJsonObject("place")
            if (placeWithGeo != null) {
                val business = Business().apply {
                    businessId = placeWithGeo.getInt("id") ?: 0
                    name = placeWithGeo.getStringOrEmpty("name")
                    logoUrl = "https://app.example/" + placeWithGeo.getStringOrEmpty("logo_url")
                    address = placeWithGeo.getStringOrEmpty("address")
                    rating = placeWithGeo.getDouble("rating") ?: 0.0
                }
                this.place = business
                place.place = business
            }
        }
        val tags = Tags()
        // Tags, the music line-up and music styles are read as arrays of strings; asJsonPrimitive
        // throws if an element is an object or array.
        val tagsArray = jsonObject.getJsonArray("tags")?.map { it.asJsonPrimitive }
        tagsArray?.forEach { tags.tagNames.add(it.asString) }
        val tickets = EventTicketsItem().apply {
            val ticketsObj = jsonObject.getJsonObject("tickets")
            if (ticketsObj != null) {
                eventTickets = EventStats().apply {
                    received = ticketsObj.getInt("sold") ?: 0
                    sent = ticketsObj.getInt("total") ?: 0
                }
            }
        }
        // This runs after the apply block, so it applies whether or not a tickets object came,
        // writing into whichever EventStats eventTickets holds at this point.
        tickets.eventTickets.total = jsonObject.getInt("tickets_left") ?: 0
        val bonuses = BonusesItem().apply {
            val bonusesObj = jsonObject.getJsonObject("bonuses")
            if (bonusesObj != null) {
                bonusDescription = bonusesObj.getStringOrEmpty("details")
                // Each BonusType is looked up under its lowercased name, with Locale.ROOT so the
                // key does not change with the device language; a constant named FOO reads key
                // foo, and types without a value add nothing.
                EventBonus.BonusType.values().forEach {
                    val bonusValue = bonusesObj.getInt(it.name.lowercase(Locale.ROOT))
                    if (bonusValue != null) {
                        eventBonuses.add(EventBonus().apply {
                            bonusType = it
                            this.bonusValue = bonusValue
                        })
                    }
                }
            }
        }
        val musicLines = MusicLines()
        val musicLineUp = jsonObject.getJsonArray("music_line_up")?.map { it.asJsonPrimitive }
        musicLineUp?.forEach { musicLines.lines.add(it.asString) }
        val musicStyles = MusicStyles()
        val styles = jsonObject.getJsonArray("music_style")?.map { it.asJsonPrimitive }
        styles?.forEach { musicStyles.styles.add(it.asString) }
        val admissions = AdmissionsItem().apply {
            val admissionsObj = jsonObject.getJsonObject("admissions")
            if (admissionsObj != null) {
                // Admission types follow the same key rule as bonuses, but each key must hold an
                // object whose items string feeds the Admission.
                Admission.AdmissionType.values().forEach {
                    val admissionObj = admissionsObj.getJsonObject(it.name.lowercase(Locale.ROOT))
                    if (admissionObj != null) {
                        val admission = Admission().apply {
                            admissionType = it
                            items = admissionObj.getStringOrEmpty("items")
                        }
                        // Admissions without any items are not shown
                        if (admission.items.isNotEmpty()) {
                            this.admissions.add(admission)
                        }
                    }
                }
            }
        }
        val dressCode = DressCodeItem()
        dressCode.dressCode = jsonObject.getStringOrEmpty("dress_code")

        // The order of these calls is the display order: info, header, media, description, time,
        // tags and tickets always come first, and dress code and place always come last.
        items.addAll(listOf(eventInfo, eventHeaderItem, mediaItems, descriptionItem, eventTime, tags, tickets))
        // Bonuses and admissions are inserted only when their isExpanded flag is false, each at a
        // fixed position between the other sections.
        if (!bonuses.isExpanded) {
            items.add(bonuses)
        }
        items.addAll(listOf(musicLines, musicStyles))
        if (!admissions.isExpanded) {
            items.add(admissions)
        }
        items.addAll(listOf(dressCode, place))
    }
}
