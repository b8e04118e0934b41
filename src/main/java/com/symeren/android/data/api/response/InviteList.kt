/*
 * Holds a mutable page of InviteeInfo entries and its offset pagination, both with empty defaults.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.invite.InviteeInfo
import com.symeren.android.model.pagination.OffsetPagination

class InviteList(
    val listOfInvites: MutableList<InviteeInfo> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
