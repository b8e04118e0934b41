/*
 * Gson deserializer that builds an InvitePage from a response object holding an items array and a
 * pagination object. Each item becomes an InviteeItem tagged ResourceType.PLACE and is appended to
 * listOfPeople. The page's offsetPagination comes from pagination.max_offset.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.InvitePage
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteStatus
import com.symeren.android.model.invite.InviteeItem
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

class InviteListParser : JsonDeserializer<InvitePage> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): InvitePage = with(InvitePage()) {
        val rootObject = json.asJsonObject

        rootObject["items"].asJsonArray.map { it.asJsonObject }.forEach { itemObject ->
            InviteeItem().apply {
                // Each return@forEach leaves the item's lambda before also runs, so an item
                // lacking id, full_name or a matching status is dropped rather than added half
                // filled.
                id = itemObject.getInt("id") ?: return@forEach
                name = itemObject.getStringOrNull("full_name") ?: return@forEach
                avatarUrl = itemObject.getStringOrEmpty("avatar_url")
                val statusString = itemObject.getStringOrEmpty("invite_status")
                // The status string matches an InviteStatus constant of the same name in any
                // letter case.
                inviteStatus = InviteStatus.values().find {
                    it.name.equals(
                        statusString,
                        true
                    )
                } ?: return@forEach
                resourceType = ResourceType.PLACE
            }.also(listOfPeople::add)
        }
        // Requires pagination with max_offset; if either is absent, the call on the null element
        // throws and the whole page fails.
        rootObject["pagination"].asJsonObject.run {
            offsetPagination = OffsetPagination(maxOffset = this["max_offset"].asInt)
        }

        this
    }

}
