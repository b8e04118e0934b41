/*
 * Contract exposing a ticket's string code and long expiry time.
 */
package com.symeren.android.model.wallet.ticket;

public interface TicketInfo {
    String getCode();
    long getExpiryTime();
}
