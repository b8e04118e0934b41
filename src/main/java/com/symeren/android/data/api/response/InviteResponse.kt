/*
 * Wraps a single invitee item, defaulting to a freshly constructed one.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.invite.InviteeItem

class InviteResponse(
    var userInvite: InviteeItem = InviteeItem()
)
