/*
 * Parses one page of invites: each element of items becomes an InviteeInfo, and the page's offset
 * pagination comes from pagination.max_offset. Elements missing id, inviter, the inviter's id or
 * full_name, or whose invite_status matches no InviteStatus name ignoring case, are skipped
 * instead of failing the page. A missing items array or pagination object throws.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.InvitePage2
import com.symeren.android.model.invite.InviteStatus
import com.symeren.android.model.invite.InviteeInfo
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

class InviteListParser2 : JsonDeserializer<InvitePage2> {
    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?) = InvitePage2().apply {
        json.asJsonObject.run {
            get("items").asJsonArray.map { it.asJsonObject }.forEach {
                val inviter = InviteeInfo().apply {
                    // return@forEach leaves only the current element, so listOfInvites never gets
                    // a half-filled entry; only the avatar falls back to an empty string.
                    userId = it.getInt("id") ?: return@forEach
                    val inviter = it.getJsonObject("inviter") ?: return@forEach
                    userLevel = inviter.getInt("id") ?: return@forEach
                    userName = inviter.getStringOrNull("full_name") ?: return@forEach
                    userAvatar = inviter.getStringOrEmpty("avatar_url")
                    inviteStatus = InviteStatus.values().firstOrNull { status ->
                        status.name.equals(it.getStringOrEmpty("invite_status"), true)
                    } ?: return@forEach
                }
                listOfInvites.add(inviter)
            }
            offsetPagination = OffsetPagination(get("pagination").asJsonObject.get("max_offset").asInt)
        }
    }
}
