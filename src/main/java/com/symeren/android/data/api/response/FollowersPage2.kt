/*
 * One page of followers with its offset pagination; the list is fixed, while the pagination can be
 * replaced.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.follow.FollowUser
import com.symeren.android.model.pagination.OffsetPagination

class FollowersPage2(val listOfFollowers: MutableList<FollowUser> = ArrayList(),
                     var offsetPagination: OffsetPagination = OffsetPagination()) {

}
