/*
 * Turns a paged JSON response of invites into an InviteList, mapping each items element onto an
 * InviteeInfo and dropping incomplete entries without failing the response; max_offset from
 * pagination becomes the list's OffsetPagination.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.InviteList
import com.symeren.android.model.invite.InviteStatus
import com.symeren.android.model.invite.InviteeInfo
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

class InviteListDeserializer : JsonDeserializer<InviteList> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): InviteList {
        val inviteList = InviteList()

        val jsonObject = json.asJsonObject
        val itemsArray = jsonObject["items"].asJsonArray
        itemsArray.forEach {
            val inviteObject = it.asJsonObject
            // Invites missing the inviter, its id, name or a known status are skipped
            val invite = InviteeInfo().apply {
                userId = inviteObject.getInt("id") ?: return@forEach

                // The let block ends in an assignment, so it yields Unit and the trailing elvis
                // skips the invite only when the inviter object is absent.
                inviteObject.getJsonObject("inviter")?.let {
                    userLevel = it.getInt("id") ?: return@forEach
                    // The name is required, while a missing avatar just becomes an empty string.
                    userName = it.getStringOrNull("full_name") ?: return@forEach
                    userAvatar = it.getStringOrEmpty("avatar_url")

                    // The status is read from the outer invite object, not the inviter, and
                    // matched case-insensitively against the enum constant names.
                    inviteStatus = InviteStatus.values().find {
                        it.name.equals(inviteObject.getStringOrEmpty("invite_status"), true)
                    } ?: return@forEach
                } ?: return@forEach
            }

            inviteList.listOfInvites.add(invite)
        }

        inviteList.offsetPagination = OffsetPagination(jsonObject["pagination"].asJsonObject["max_offset"].asInt)

        return inviteList
    }
}
