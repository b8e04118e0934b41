/*
 * Reads a push notification switch from the notifications object into a FriendNotificationHolder
 * holding a single Setting.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.FriendNotificationHolder
import com.symeren.android.model.notifications.settings.Setting
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getJsonObject
import java.lang.reflect.Type

class NotificationSettingsParser : JsonDeserializer<FriendNotificationHolder> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): FriendNotificationHolder {
        val friendNotificationHolder = FriendNotificationHolder()
        // Without a notifications object, the parse throws IllegalStateException instead of
        // returning a holder with no setting.
        val jsonObject = json.asJsonObject.getJsonObject("notifications") ?:
            throw IllegalStateException("No friends activities object")

        friendNotificationHolder.friendNotification = Setting().also {
            // The Setting's active flag mirrors push_setting inside notifications, not at the
            // response root.
            it.setActive(jsonObject.getBoolean("push_setting"))
        }
        return friendNotificationHolder
    }
}
