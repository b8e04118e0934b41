/*
 * Describes one invitee and maps their invite status to a label, a colour resource and an icon
 * resource for display. Each of these values is computed from inviteStatus every time it is read.
 */
package com.symeren.android.model.invite

import android.content.Context
import com.symeren.android.R

class InviteeInfo(
        var userId: Int = 0,
        var userLevel: Int = 0,
        var userName: String = "",
        var userAvatar: String = "",
        var inviteStatus: InviteStatus = InviteStatus.AVAILABLE) {

    val isAvailable get() = inviteStatus == InviteStatus.AVAILABLE

    /**
     * Every status other than DECLINED and ACCEPTED, AVAILABLE included, shows the accept label.
     */
    fun getStatusText(context: Context) =
            when (inviteStatus) {
                InviteStatus.DECLINED -> context.getString(R.string.text_declined)
                InviteStatus.ACCEPTED -> context.getString(R.string.text_accepted)
                else -> context.getString(R.string.text_accept)
            }

    val statusColor get() = when (inviteStatus) {
        InviteStatus.AVAILABLE -> R.color.color_white
        else -> android.R.color.black
    }

    /**
     * 0 is returned instead of a drawable id for AVAILABLE and for every status not listed.
     */
    val statusIcon get() = when (inviteStatus) {
        InviteStatus.AVAILABLE -> 0
        InviteStatus.ACCEPTED -> R.drawable.ic_check_gradient
        InviteStatus.DECLINED -> R.drawable.ic_grey_cross
        else -> 0
    }
}
