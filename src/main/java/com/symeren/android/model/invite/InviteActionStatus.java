/*
 * Actions a user can take on an invite: accept, decline, or decline all.
 */
package com.symeren.android.model.invite;

public enum InviteActionStatus {
    ACCEPT,
    DECLINE,
    DECLINE_ALL
}
