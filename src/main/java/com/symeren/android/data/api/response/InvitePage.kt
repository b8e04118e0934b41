/*
 * Holds a mutable page of InviteeItem people plus offset pagination; both constructor arguments
 * are optional.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.invite.InviteeItem
import com.symeren.android.model.pagination.OffsetPagination

class InvitePage(
    val listOfPeople: MutableList<InviteeItem> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
