/*
 * Wraps one WalletRecord bonus, defaulting to a newly constructed WalletRecord.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.wallet.record.WalletRecord

class BonusHolder(
    var bonus: WalletRecord = WalletRecord()
)
