/*
 * Describes a person or item that can be invited to a resource and maps its invite status to
 * display text, colour and icon. The label for the AVAILABLE and UNAVAILABLE states also depends
 * on resourceType, EVENT versus any other type.
 */
package com.symeren.android.model.invite

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType

class InviteeItem(var id: Int = 0,
                  var name: String = "",
                  var avatarUrl: String = "",
                  var resourceType: ResourceType = ResourceType.PLACE,
                  var inviteStatus: InviteStatus = InviteStatus.UNAVAILABLE) {
    fun isAvailable() = inviteStatus == InviteStatus.AVAILABLE

    /**
     * Without an else branch, this expression compiles only while it covers every InviteStatus
     * value, so a new status must be given a label here.
     */
    fun getStatusText(context: Context) =
            when (inviteStatus) {
                InviteStatus.PENDING -> context.getString(R.string.text_pending)
                InviteStatus.DECLINED -> context.getString(R.string.text_declined)
                InviteStatus.ACCEPTED -> context.getString(R.string.text_accepted)
                InviteStatus.AVAILABLE -> when (resourceType) {
                    ResourceType.EVENT -> context.getString(R.string.text_invite)
                    else -> context.getString(R.string.text_recommend)
                }
                InviteStatus.UNAVAILABLE -> when (resourceType) {
                    ResourceType.EVENT -> context.getString(R.string.text_attending)
                    else -> context.getString(R.string.text_visited)
                }
            }

    /**
     * Only AVAILABLE gets white; every other status gets the platform black.
     */
    fun getStatusColor() = when (inviteStatus) {
        InviteStatus.AVAILABLE -> R.color.color_white
        else -> android.R.color.black
    }

    /**
     * This also lists every status without an else branch, so adding an InviteStatus value breaks
     * compilation until it gets an icon. Unlike InviteeInfo, every status here has a real
     * drawable.
     */
    fun getStatusIcon() =
            when (inviteStatus) {
                InviteStatus.PENDING -> R.drawable.ic_pending
                InviteStatus.DECLINED -> R.drawable.ic_grey_cross
                InviteStatus.ACCEPTED -> R.drawable.ic_check_gradient
                InviteStatus.AVAILABLE -> R.drawable.ic_plus_white
                InviteStatus.UNAVAILABLE -> R.drawable.ic_eye
            }
}
