/*
 * Turns TicketStatus ordinals into case numbers, so ticket adapter code can switch on VALID and
 * USED independently of the enum's order.
 */
package com.symeren.android.ui.main.wallet.qr_details.adapter;

import com.symeren.android.model.wallet.ticket.TicketStatus;

public final class TicketStatusSwitchMap {

    // Maps TicketStatus ordinals to switch case indices.
    public static final int[] $SwitchMap$com$symeren$android$model$wallet$ticket$TicketStatus = new int[TicketStatus.values().length];

    static {
        $SwitchMap$com$symeren$android$model$wallet$ticket$TicketStatus[TicketStatus.VALID.ordinal()] = 1;
        // USED gets 2 after VALID's 1, and any remaining status stays at the array default 0.
        $SwitchMap$com$symeren$android$model$wallet$ticket$TicketStatus[TicketStatus.USED.ordinal()] = 2;
    }

}
