/*
 * Pairs a resource, given by id and type, with an invite status.
 */
package com.symeren.android.model.invite

import com.symeren.android.model.feed.ResourceType

class InviteStatusInfo(
        val resourceId: Int,
        val resourceType: ResourceType,
        val inviteStatus: InviteStatus)
