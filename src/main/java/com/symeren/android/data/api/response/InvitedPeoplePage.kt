/*
 * One page of invitees with its offset pagination; both default to new empty instances, and only
 * the pagination can be reassigned.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.invite.InviteeItem
import com.symeren.android.model.pagination.OffsetPagination

class InvitedPeoplePage(val listOfPeople: MutableList<InviteeItem> = ArrayList(),
                                 var offsetPagination: OffsetPagination = OffsetPagination()) {
}
