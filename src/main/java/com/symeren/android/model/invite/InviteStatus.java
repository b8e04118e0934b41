/*
 * Lifecycle states of an invite.
 */
package com.symeren.android.model.invite;

public enum InviteStatus {
    PENDING,
    DECLINED,
    ACCEPTED,
    AVAILABLE,
    UNAVAILABLE
}
