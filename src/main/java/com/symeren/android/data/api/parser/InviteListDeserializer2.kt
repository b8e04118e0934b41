/*
 * Builds an InvitedPeoplePage from a Gson tree. Each object in "items" becomes an InviteeItem
 * marked as an event resource, and "pagination.max_offset" becomes its OffsetPagination.
 * deserialize delegates straight to parseInviteList. An invitee is left out if it lacks an id or a
 * full name, or if its invite_status names no InviteStatus constant.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.InvitedPeoplePage
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteStatus
import com.symeren.android.model.invite.InviteeItem
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

class InviteListDeserializer2 : JsonDeserializer<InvitedPeoplePage> {

    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): InvitedPeoplePage {
        return parseInviteList(json, type, context)
    }

    private fun parseInviteList(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): InvitedPeoplePage {
        val peoplePage = InvitedPeoplePage()
        val jo = json.asJsonObject
        // A missing or non-array "items", or a non-object entry, throws and fails the whole page.
        jo["items"].asJsonArray.map { it.asJsonObject }.forEach {
            val inviteeItem = InviteeItem()

            val id = it.getInt("id") ?: return@forEach
            inviteeItem.id = id

            // Unlike avatar_url, the name is required: when getStringOrNull yields null, the
            // invitee is dropped.
            val name = it.getStringOrNull("full_name") ?: return@forEach
            inviteeItem.name = name
            inviteeItem.avatarUrl = it.getStringOrEmpty("avatar_url")
            val statusString = it.getStringOrEmpty("invite_status")
            // Case-insensitive match on InviteStatus constant names. When nothing matches, the
            // invitee is skipped.
            val status = InviteStatus.values().firstOrNull { status ->
                status.name.equals(statusString, ignoreCase = true)
            } ?: return@forEach

            inviteeItem.inviteStatus = status
            inviteeItem.resourceType = ResourceType.EVENT

            peoplePage.listOfPeople.add(inviteeItem)
        }

        // Pagination is required: an absent pagination object or max_offset throws after the items
        // have been parsed.
        val maxOffset = jo["pagination"].asJsonObject["max_offset"].asInt
        val pagination = OffsetPagination(maxOffset)
        peoplePage.offsetPagination = pagination

        return peoplePage
    }
}
