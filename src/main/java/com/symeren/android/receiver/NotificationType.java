/*
 * Enum with two constants, NOTIFICATION and INVITATION.
 */
package com.symeren.android.receiver;

public enum NotificationType {
    NOTIFICATION,
    INVITATION
}
