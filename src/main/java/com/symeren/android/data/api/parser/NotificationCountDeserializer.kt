/*
 * Reads the two counters of a notification-count response into an IntPair, with
 * notifications_count as first and invitations_count as second; if getInt yields null for either
 * key, error throws IllegalStateException, so no partially filled pair is returned.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.IntPair
import com.symeren.android.util.getInt
import java.lang.reflect.Type

class NotificationCountDeserializer : JsonDeserializer<IntPair> {

    private fun parseCounts(json: JsonElement, type: Type?, context: JsonDeserializationContext?): IntPair{
        val result = IntPair()
        val jsonObject = json.asJsonObject

        val firstCount = jsonObject.getInt("notifications_count") ?: error("No count")
        result.first = firstCount

        val secondCount = jsonObject.getInt("invitations_count") ?: error("No count")
        result.second = secondCount

        return result
    }

    override
    fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): IntPair {
        return parseCounts(json, type, context)
    }
}
