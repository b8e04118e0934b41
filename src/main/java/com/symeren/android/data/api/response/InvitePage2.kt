/*
 * Pairs one page of InviteeInfo entries with an OffsetPagination, both defaulting to new
 * instances.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.invite.InviteeInfo
import com.symeren.android.model.pagination.OffsetPagination

class InvitePage2(
    val listOfInvites: MutableList<InviteeInfo> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
