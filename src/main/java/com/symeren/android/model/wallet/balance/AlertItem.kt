/*
 * Balance entry reporting Long.MAX_VALUE as its amount and its enabled flag as pending.
 */
package com.symeren.android.model.wallet.balance

class AlertItem(val title: String, private val enabled: Boolean) : BalanceEntry {
    
    override fun getAmount(): Long = Long.MAX_VALUE
    
    override fun isPending(): Boolean = enabled
}
