/*
 * Contract for a balance entry's long amount and its pending flag.
 */
package com.symeren.android.model.wallet.balance;

public interface BalanceEntry {
    boolean isPending();
    long getAmount();
}
