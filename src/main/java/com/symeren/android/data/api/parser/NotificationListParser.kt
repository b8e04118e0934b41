/*
 * Builds one page of activity notifications, plus its cursor pagination, from a JSON object, and
 * is meant to be used as a Gson deserializer. Each element of the "items" array is read field by
 * field into an ActivityNotification. When a required field comes back null, or a type string has
 * no matching enum constant, that item is skipped with continue instead of failing the page.
 * Skipped items leave no trace, so a page can hold fewer notifications than the server sent.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.NotificationsPage
import com.symeren.android.model.activities.ActivityType
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.notifications.notifications.ActivityNotification
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class NotificationListParser : JsonDeserializer<NotificationsPage> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NotificationsPage {
        val notificationListResponse = NotificationsPage()
        val jsonObject = json.asJsonObject

        // Unlike the per-item fields, "items" is not optional. A missing or non-array value throws
        // here and fails the whole page, and every element must be a JSON object.
        val items = jsonObject.get("items")
        val jsonArray = items.asJsonArray.map {
            it.asJsonObject
        }
        for (item in jsonArray) {
            // The notification is filled in as each field is read and is only added at the end, so
            // a continue part-way through drops the partly filled object.
            val notification = ActivityNotification()
            val id = item.getInt("id") ?: continue
            notification.sequence = id
            val activityTypeStr = item.getStringOrEmpty("activity_type")
            val activityType =
                ActivityType.values().firstOrNull { it.name.equals(activityTypeStr, ignoreCase = true) }
            if (activityType == null) {
                continue
            }
            notification.activityType = activityType
            val createdAtSec = item.getLong("timestamp") ?: continue
            notification.createdAt = createdAtSec

            notification.timestampSeconds = item.getLong("created_at") ?: continue

            val resourceObj = item.getJsonObject("resource") ?: continue
            val resourceTypeStr = resourceObj.getStringOrEmpty("type")
            val resourceType =
                ResourceType.values().firstOrNull { it.name.equals(resourceTypeStr, ignoreCase = true) }
            if (resourceType == null) {
                continue
            }
            notification.resourceType = resourceType
            val resourceId = resourceObj.getInt("id") ?: continue
            notification.targetId = resourceId
            // The actor comes from "client". Only its id is required, while the name and avatar
            // are read through getStringOrEmpty.
            val clientObj = item.getJsonObject("client") ?: continue
            notification.actor.userId = clientObj.getInt("id") ?: continue
            notification.actor.name = clientObj.getStringOrEmpty("full_name")
            notification.actor.avatarUrl = clientObj.getStringOrEmpty("avatar_url")

            notification.subtitle = item.getStringOrEmpty("subtitle")
            notification.smallImageUrl = item.getStringOrEmpty("small_image_url")
            notification.bigImageUrl = item.getStringOrEmpty("big_image_url")

            notificationListResponse.notifications.add(notification)
        }

        // Pagination is optional. Without it, the page keeps whatever cursorPagination
        // NotificationsPage starts with, and getLong may leave either cursor null.
        jsonObject.getJsonObject("pagination")?.let { pagination ->
            val cursorPagination = CursorPagination()
            cursorPagination.cursorBefore = pagination.getLong("before")
            cursorPagination.cursorAfter = pagination.getLong("after")
            notificationListResponse.cursorPagination = cursorPagination
        }

        return notificationListResponse
    }
}
