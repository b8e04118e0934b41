/*
 * Wraps a reassignable mutable list of WalletRecord bonuses, empty by default.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.wallet.record.WalletRecord

class BonusList(
    var listOfBonuses: MutableList<WalletRecord> = ArrayList()
)
