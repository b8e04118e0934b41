/*
 * Pairs an untyped list of bonus details with an OffsetPagination; both fields are reassignable.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.pagination.OffsetPagination

class BonusDetailPage(
    var listOfBonusDetails: MutableList<Any> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
