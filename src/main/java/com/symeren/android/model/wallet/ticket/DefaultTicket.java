/*
 * Final TicketBase subclass whose no-arg constructor passes null to the superclass constructor.
 */
package com.symeren.android.model.wallet.ticket;

public final class DefaultTicket extends TicketBase {

    public DefaultTicket() {
        super(null);
    }
}
