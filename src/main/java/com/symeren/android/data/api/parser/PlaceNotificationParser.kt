/*
 * Maps a single place notification object into a NotificationDataHolder whose Preference carries
 * the place id and its push_setting flag.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.NotificationDataHolder
import com.symeren.android.model.notifications.settings.Preference
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import java.lang.reflect.Type

class PlaceNotificationParser : JsonDeserializer<NotificationDataHolder> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NotificationDataHolder {
        val jsonObject = json.asJsonObject
        val notificationDataHolder = NotificationDataHolder()
        notificationDataHolder.notificationData = Preference().also {
            // The id is required, and a missing id throws IllegalStateException, which fails the
            // parse. It is stored as the preference position, so a place with id 7 gets position
            // 7.
            it.setPosition(jsonObject.getInt("id") ?: throw IllegalStateException("No place notification id"))
            it.setChecked(jsonObject.getBoolean("push_setting"))
        }
        return notificationDataHolder
    }
}
