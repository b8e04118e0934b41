/*
 * Builds the sectioned content of a place detail screen from one place JSON object. Seven section
 * objects are filled independently (header, followers, media, contacts, working times, about text
 * and tags) and then appended to the PlaceInfoList in that fixed order. The header's invite card
 * is reused by the followers section, so the header must be built first. Optional arrays and
 * objects are skipped when absent, but a missing coordinate, invite title text or required
 * highlight array throws and aborts the whole parse.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.PlaceInfoList
import com.symeren.android.model.feed.MediaPreview
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.filter.Category
import com.symeren.android.model.invite.InviteCardData
import com.symeren.android.model.notices.OpeningHours
import com.symeren.android.model.notifications.notifications.IconPosition
import com.symeren.android.model.notifications.notifications.IconResource
import com.symeren.android.model.notifications.notifications.RewardHighlight
import com.symeren.android.ui.main.details.place.info.adapter.icons.AboutBlock
import com.symeren.android.ui.main.details.place.info.adapter.icons.FollowersInfo
import com.symeren.android.ui.main.details.place.info.adapter.icons.MediaSection
import com.symeren.android.ui.main.details.place.info.adapter.icons.PlaceContactInfo
import com.symeren.android.ui.main.details.place.info.adapter.icons.PlaceHeaderInfo
import com.symeren.android.ui.main.details.place.info.adapter.icons.TagsSection
import com.symeren.android.ui.main.details.place.info.adapter.icons.WorkingTimesSection
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getDouble
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

class PlaceDetailDeserializer : JsonDeserializer<PlaceInfoList> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): PlaceInfoList {
        val list = PlaceInfoList()
        val jsonObject = json.asJsonObject

        val header = PlaceHeaderInfo().apply {
            // A missing id becomes 0 rather than failing the parse.
            id = jsonObject.getInt("id") ?: 0
            placeName = jsonObject.getStringOrEmpty("name")

            // Image paths are joined to a fixed base address; an absent path still yields the bare
            // base address, so the field is never empty.
            backgroundUrl = "https://nightlife-app.example/${jsonObject.getStringOrEmpty("background_url")}"
            logoUrl = "https://nightlife-app.example/${jsonObject.getStringOrEmpty("logo_url")}"
            priceLength = jsonObject.getInt("price_level") ?: 0
            rating = jsonObject.getDouble("rating") ?: 0.0
            // A missing discount becomes -1 rather than 0, keeping it apart from a real zero
            // discount.
            cashback = jsonObject.getInt("discount") ?: -1
            shareUrl = jsonObject.getStringOrEmpty("share_url")
            openNow = jsonObject.getBoolean("is_reviewed")

            // Absent categories leave placeCategories as initialised; present ones are appended in
            // array order.
            jsonObject.getJsonArray("categories")?.let {
                it.forEach {
                    val categoryObject = it.asJsonObject
                    val category = Category().apply {
                        // Each category needs both id and name; a missing one makes the access on
                        // null throw.
                        id = categoryObject["id"].asInt
                        name = categoryObject["name"].asString
                    }

                    placeCategories += category
                }
            }

            jsonObject.getJsonObject("invite_info")?.let {
                inviteInfo = InviteCardData().apply {
                    resourceType = ResourceType.PLACE

                    val titleObject = it.getJsonObject("title")
                    // error throws IllegalStateException, so an invite_info without title text or
                    // title highlights fails the whole place, not just the card.
                    title = titleObject.getStringOrNull("text") ?: error("No title")

                    val highlights = titleObject.getJsonArray("highlights")
                        ?: error("No title highlights")

                    // A highlight without a phrase is kept here as an empty string, unlike reward
                    // highlights below, which are dropped.
                    highlights.forEach { highlight ->
                        titleHighlights.add(highlight.asJsonObject.getStringOrEmpty("phrase"))
                    }

                    inviteCount = it.getInt("invite_id")
                    rewardCount = it.getInt("client_id")
                    avatarUrl = it.getStringOrEmpty("avatar_url")

                    val rewardObject = it.getJsonObject("reward")
                    // The reward is optional, but once present its highlights array is required.
                    if (rewardObject != null) {
                        description = rewardObject.getStringOrNull("text")

                        val rewardHighlightsArray = rewardObject.getJsonArray("highlights")
                            ?: error("No reward highlights")

                        rewardHighlightsArray.forEach { highlight ->
                            val rewardHighlightObject = highlight.asJsonObject

                            // The highlight is only added when it has a phrase; icon and position
                            // stay null when no enum constant name matches, and matching ignores
                            // letter case, so a value differing from a constant name only in case
                            // still resolves.
                            val rewardHighlight = RewardHighlight()
                            val phrase = rewardHighlightObject.getStringOrNull("phrase")
                            if (phrase != null) {
                                rewardHighlight.phrase = phrase
                                rewardHighlight.icon = IconResource.values().find { icon ->
                                    icon.name.equals(rewardHighlightObject.getStringOrEmpty("icon"), true)
                                }
                                rewardHighlight.position = IconPosition.values().find { icon ->
                                    icon.name.equals(rewardHighlightObject.getStringOrEmpty("position"), true)
                                }

                                rewardHighlights.add(rewardHighlight)
                            }
                        }
                    }
                }
            }
        }

        val followersInfo = FollowersInfo().apply {
            priority = jsonObject.getInt("id") ?: 0
            following = jsonObject.getBoolean("is_followed")
            followersCount = jsonObject.getInt("followers_count") ?: 0

            // Assigns the same InviteCardData instance, not a copy, so changes made through either
            // section are seen by both.
            inviteInfo = header.inviteInfo
        }

        jsonObject.getJsonArray("followers")?.let {
            it.forEach {
                val followerObject = it.asJsonObject
                // Follower avatars get the same base-address prefix as the header images.
                followersInfo.followersAvatars += "https://nightlife-app.example/${followerObject.getStringOrEmpty("avatar_url")}"
            }
        }

        // This top-level reward is separate from invite_info's reward, and here a missing
        // highlights array is tolerated rather than thrown on.
        jsonObject.getJsonObject("reward")?.let {
            followersInfo.text = it.getStringOrNull("text")

            val highlights = it.getJsonArray("highlights")
            if (highlights != null) {
                highlights.forEach {
                    val rewardHighlightObject = it.asJsonObject
                    val rewardHighlight = RewardHighlight()
                    val phrase = rewardHighlightObject.getStringOrNull("phrase")
                    if (phrase != null) {
                        rewardHighlight.phrase = phrase
                        rewardHighlight.icon = IconResource.values().find { icon ->
                            icon.name.equals(rewardHighlightObject.getStringOrEmpty("icon"), true)
                        }
                        rewardHighlight.position = IconPosition.values().find { icon ->
                            icon.name.equals(rewardHighlightObject.getStringOrEmpty("position"), true)
                        }

                        followersInfo.rewardHighlights += rewardHighlight
                    }
                }
            }
        }

        val mediaSection = MediaSection()
        val videoPreview = MediaPreview().apply {
            thumbnailUrl = jsonObject.getStringOrEmpty("video_thumb_url")
            videoUrl = jsonObject.getStringOrEmpty("video_url")
        }
        // The video entry goes in only when hasMedia reports content, and because it is added
        // before the photos it sits ahead of them in media.
        if (videoPreview.hasMedia()) {
            mediaSection.media += videoPreview
        }

        jsonObject.getJsonArray("photos")?.let {
            it.forEach {
                val photoObject = it.asJsonObject
                // Photos without an id are skipped
                val photo = OfferSummary().apply {
                    // return@forEach leaves only this photo's iteration, so the remaining photos
                    // are still read.
                    id = photoObject.getInt("id") ?: return@forEach
                    // The prefixed thumbnail address is stored in name and the detail address,
                    // unprefixed, in type.
                    name = "https://nightlife-app.example/${photoObject.getStringOrEmpty("thumb_url")}"
                    type = photoObject.getStringOrEmpty("detail_url")
                }

                mediaSection.media += photo
            }
        }

        val contacts = PlaceContactInfo().apply {
            address = jsonObject.getStringOrEmpty("address")
            chineseAddress = jsonObject.getStringOrEmpty("address_zh")
            metro = jsonObject.getStringOrEmpty("metro")
            // Coordinates are mandatory: a missing lat or lng throws an IllegalArgumentException
            // with no message out of deserialize.
            latitude = jsonObject.getDouble("lat") ?: throw IllegalArgumentException()
            longitude = jsonObject.getDouble("lng") ?: throw IllegalArgumentException()
            phone = jsonObject.getStringOrEmpty("phone")
        }

        val workingTimesSection = WorkingTimesSection()
        jsonObject.getJsonArray("schedule_text")?.let {
            it.forEach {
                val workingTime = it.asJsonObject
                // Each schedule entry becomes an OpeningHours; missing days or time text turns
                // into an empty string.
                val openingHours = OpeningHours().apply {
                    day = workingTime.getStringOrEmpty("days")
                    time = workingTime.getStringOrEmpty("time")
                }

                workingTimesSection.workingTimes += openingHours
            }
        }

        val aboutBlock = AboutBlock().apply {
           about = jsonObject.getStringOrEmpty("about")
        }

        val tagsSection = TagsSection()
        jsonObject.getJsonArray("tags")?.let {
            it.forEach {
                // Every tag must be a JSON primitive, otherwise asJsonPrimitive throws.
                val keyword = it.asJsonPrimitive
                tagsSection.tags += keyword.asString
            }
        }

        list.items.add(header)
        list.items.add(followersInfo)
        list.items.add(mediaSection)
        list.items.add(contacts)
        list.items.add(workingTimesSection)
        list.items.add(aboutBlock)
        list.items.add(tagsSection)

        return list
    }
}
