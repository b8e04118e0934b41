/*
 * Parses one page of invitation notifications. Each element of the items array is routed by its
 * resource_type to a FeedNotification for places or a NotificationItem2 for events, and the
 * optional pagination object supplies the before and after cursors. Both branches follow the same
 * shape of title, highlights, optional reward, inviter and resource, and add the object to invites
 * only after every required field has been read. A missing required field makes continue drop just
 * that item, so a malformed entry does not abort the page, while an unknown type is logged and
 * skipped.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.InviteNotificationsPage
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.notifications.notifications.FeedNotification
import com.symeren.android.model.notifications.notifications.IconPosition
import com.symeren.android.model.notifications.notifications.IconResource
import com.symeren.android.model.notifications.notifications.NotificationItem2
import com.symeren.android.model.notifications.notifications.RewardHighlight
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.util.getDouble
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import com.symeren.android.app.log.Logger
import java.lang.reflect.Type

@Suppress("DEPRECATION")
class NotificationsDeserializer : JsonDeserializer<InviteNotificationsPage> {

    private fun parseNotifications(json: JsonElement, type: Type?, context: JsonDeserializationContext?): InviteNotificationsPage{
        val result = InviteNotificationsPage()
        // The items array itself is required; only its elements are filtered.
        val items = json.asJsonObject["items"].asJsonArray
        for (i in items) {
            val obj = i.asJsonObject
            // Case-insensitive match on ResourceType names; an absent or unrecognised
            // resource_type gives null, which falls to the else branch and is only logged.
            val type = ResourceType.values().firstOrNull { it.name.equals(obj.getStringOrEmpty("resource_type"), true) }
            when (type) {
                ResourceType.PLACE -> {
                    val notification = FeedNotification(
                    )
                    // For places the id is stored in count, created_at goes through setTimestamp
                    // and the separate timestamp key becomes rank; the event branch maps these
                    // keys differently.
                    notification.count = obj.getInt("id") ?: continue
                    notification.setTimestamp(obj.getLong("created_at") ?: continue)

                    val header = obj.getJsonObject("title") ?: continue
                    notification.titleString = header.getStringOrNull("text") ?: continue
                    notification.rank = obj.getLong("timestamp") ?: continue

                    // Title highlights keep only the phrase text, read with getStringOrEmpty, so
                    // no title highlight is dropped, unlike reward highlights.
                    val headHil = header.getJsonArray("highlights")?: continue
                    for (h in headHil)
                        notification.highlightTitleStrings.add(h.asJsonObject.getStringOrEmpty("phrase"))


                    // The reward is optional, but a reward without highlights drops the notification
                    val reward = obj.getJsonObject("reward")
                    if (reward != null) {
                        notification.description = reward.getStringOrNull("text")

                        val rewHil = reward.getJsonArray("highlights")?: continue
                        for (r in rewHil) {
                            val rewardObj = r.asJsonObject
                            // This continue belongs to the inner loop, so a reward highlight
                            // without a phrase is skipped while the notification is kept.
                            val phrase = rewardObj.getStringOrNull("phrase") ?: continue
                            val highlight = RewardHighlight()
                            highlight.phrase = phrase
                            // Icon and position are case-insensitive enum matches and stay null
                            // when the value is unknown.
                            highlight.icon = IconResource.values().firstOrNull {
                                it.name.equals(rewardObj.getStringOrEmpty("icon"), true)
                            }
                            highlight.position = IconPosition.values().firstOrNull {
                                it.name.equals(rewardObj.getStringOrEmpty("position"), true)
                            }
                            notification.rewardHighlights.add(highlight)
                        }
                    }

                    // The inviter and its id are required; a missing avatar URL is tolerated.
                    val inviter = obj.getJsonObject("inviter") ?: continue
                    notification.user.userId = inviter.getInt("id") ?: continue
                    notification.user.avatarUrl = inviter.getStringOrEmpty("avatar_url")

                    val resource = obj.getJsonObject("resource") ?: continue
                    notification.place.businessId = resource.getInt("id") ?: continue
                    notification.place.logoUrl = resource.getStringOrEmpty("logo_url")
                    // Rating, name and price level are required for a place invite, while the logo
                    // URL may be missing.
                    notification.place.rating = resource.getDouble("rating") ?: continue
                    notification.place.name = resource.getStringOrNull("name") ?: continue
                    notification.place.priceLevel = resource.getInt("price_level") ?: continue
                    result.invites.add(notification)
                }
                ResourceType.EVENT -> {
                    val notification = NotificationItem2(
                    )
                    // Events store id as notificationId and created_at as createdAt, and pass
                    // timestamp to setTimestamp, the reverse of the place branch where created_at
                    // feeds setTimestamp.
                    notification.notificationId = obj.getInt("id") ?: continue
                    notification.createdAt = obj.getLong("created_at") ?: continue
                    notification.setTimestamp(obj.getLong("timestamp") ?: continue)
                    val header = obj.getJsonObject("title") ?: continue
                    notification.titleString = header.getStringOrNull("text") ?: continue

                    // Same highlight handling as the place branch, with phrases appended through
                    // += instead of add.
                    val headHil = header.getJsonArray("highlights")?: continue
                    for (h in headHil)
                        notification.highlightTitles += h.asJsonObject.getStringOrEmpty("phrase")


                    val reward = obj.getJsonObject("reward")
                    if (reward != null) {
                        notification.subtitle = reward.getStringOrNull("text")

                        val rewHil = reward.getJsonArray("highlights")?: continue
                        for (r in rewHil) {
                            val rewardObj = r.asJsonObject
                            // As above, continue here skips only this highlight.
                            val phrase = rewardObj.getStringOrNull("phrase") ?: continue
                            val highlight = RewardHighlight()
                            highlight.phrase = phrase
                            highlight.icon = IconResource.values().firstOrNull {
                                it.name.equals(rewardObj.getStringOrEmpty("icon"), true)
                            }
                            highlight.position = IconPosition.values().firstOrNull {
                                it.name.equals(rewardObj.getStringOrEmpty("position"), true)
                            }
                            notification.rewardHighlights += highlight
                        }
                    }

                    val inviter = obj.getJsonObject("inviter") ?: continue
                    notification.user.userId = inviter.getInt("id") ?: continue
                    notification.user.avatarUrl = inviter.getStringOrEmpty("avatar_url")

                    val resource = obj.getJsonObject("resource") ?: continue

                    // The resource supplies the place id, event start time, event name and place
                    // name, all required.
                    notification.placeId = resource.getInt("id") ?: continue
                    notification.eventTime = resource.getLong("start_at") ?: continue
                    notification.eventName = resource.getStringOrNull("name")?: continue
                    notification.placeName = resource.getStringOrNull("place_name") ?: continue

                    result.invites.add(notification)
                } else -> {
                Logger.log("Strange resource type $type")
                }
            }
        }
        // Pagination is optional; without it cursorPagination is left as InviteNotificationsPage
        // sets it, and each cursor is stored exactly as getLong returns it, with no fallback.
        val pagination = json.asJsonObject.getJsonObject("pagination")
        if (pagination != null) {
            val pagingResult = CursorPagination()
            pagingResult.cursorBefore = pagination.getLong("before")
            pagingResult.cursorAfter = pagination.getLong("after")
            result.cursorPagination = pagingResult
        }
        return result
    }

    override
    fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): InviteNotificationsPage {
        return parseNotifications(json, type, context)
    }
}
