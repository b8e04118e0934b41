/*
 * Turns the friends-activity settings JSON into a FriendsActivityResponse. The notifications
 * object yields one Setting for the friend push toggle, and each places entry yields a Preference
 * that carries its place as a Business. Gson calls deserialize, which hands straight to the
 * private parser. A missing notifications object or places array aborts the whole parse with
 * IllegalStateException, while a place entry lacking either id is skipped.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.FriendsActivityResponse
import com.symeren.android.model.notifications.settings.Preference
import com.symeren.android.model.notifications.settings.Setting
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

@Suppress("DEPRECATION")
class FriendsActivityDeserializer : JsonDeserializer<FriendsActivityResponse> {

    private fun parseFriendsActivity(json: JsonElement, type: Type?, context: JsonDeserializationContext?): FriendsActivityResponse{
        val result = FriendsActivityResponse()
        val jsonObject = json.asJsonObject

        jsonObject.getJsonObject("notifications")
            ?.let {
                val setting = Setting()
                setting.setActive(it.getBoolean("push_setting"))
                result.friendNotification = setting
            }
            ?: error("No friends activities object")

        // Each iteration builds its Preference fully before appending it, so a continue below
        // leaves nothing half-filled in the list.
        for (k in jsonObject.getJsonArray("places") ?: error("No places array")) {
            val item = k.asJsonObject
            val preference = Preference()
            // The entry's own id becomes the preference position; the nested place id, not this
            // one, becomes businessId.
            preference.setPosition(item.getInt("id") ?: continue)
            preference.setChecked(item.getBoolean("push_setting"))
            val place = item.getJsonObject("place")
            val placeObj = Business()
            placeObj.businessId = place.getInt("id") ?: continue
            placeObj.name = place.getStringOrEmpty("name")
            placeObj.logoUrl = place.getStringOrEmpty("logo_url")
            preference.icon = placeObj
            result.listOfPlaceNotifications.add(preference)
        }

        return result
    }

    override
    fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): FriendsActivityResponse {
        return parseFriendsActivity(json, type, context)
    }
}
