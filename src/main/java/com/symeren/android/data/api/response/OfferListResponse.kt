/*
 * Lists BalanceEntry items under listOfOffers, together with offset pagination, both defaulting to
 * empty values.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.balance.BalanceEntry

class OfferListResponse(
    val listOfOffers: MutableList<BalanceEntry> = ArrayList(),
    var offsetPagination: OffsetPagination = OffsetPagination()
)
