/*
 * Turns one invitee JSON object into an InviteResponse that wraps a single InviteeItem, and is
 * meant to be registered as a Gson deserializer. The id, the full name and the invite status are
 * required. A null id or name, or a status string that matches no InviteStatus constant, throws
 * IllegalStateException, and that fails the whole parse.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.InviteResponse
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteStatus
import com.symeren.android.model.invite.InviteeItem
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

class InviteParser: JsonDeserializer<InviteResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): InviteResponse {
        val inviteResponse = InviteResponse()
        val jsonObj = json.asJsonObject
        val inviteItem = InviteeItem()
        val id = jsonObj.getInt("id") ?: throw IllegalStateException("No id")
        inviteItem.id = id

        val name = jsonObj.getStringOrNull("full_name") ?: throw IllegalStateException("No name")
        inviteItem.name = name

        inviteItem.avatarUrl = jsonObj.getStringOrEmpty("avatar_url")

        val inviteStatusStr = jsonObj.getStringOrEmpty("invite_status")
        // The match ignores case, so a status string that differs from a constant's name only in
        // letter case still selects that constant; otherwise the throw below fires.
        val inviteStatus = InviteStatus.values().firstOrNull {
            it.name.equals(inviteStatusStr, ignoreCase = true)
        }
        inviteItem.inviteStatus = inviteStatus ?: throw IllegalStateException("No invite status")

        inviteItem.resourceType = ResourceType.PLACE
        inviteResponse.userInvite = inviteItem
        return inviteResponse
    }

}
