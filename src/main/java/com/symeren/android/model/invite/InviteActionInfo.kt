/*
 * Describes the result of an invite action on one resource, with an optional count.
 */
package com.symeren.android.model.invite

import com.symeren.android.model.feed.ResourceType

class InviteActionInfo(
        val resourceId: Int,
        val resourceType: ResourceType,
        val inviteActionStatus: InviteActionStatus,
        val count: Int? = null)
