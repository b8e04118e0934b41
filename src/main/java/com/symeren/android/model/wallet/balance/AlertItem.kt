package com.symeren.android.model.wallet.balance

class AlertItem(val title: String, private val enabled: Boolean) : BalanceEntry {
    
    /**
     * No Long is larger, so an alert's amount is never below another entry's.
     */
    override val amount: Long
        get() = Long.MAX_VALUE
    
    override val isPending: Boolean
        get() = enabled
}
