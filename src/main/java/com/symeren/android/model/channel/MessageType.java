/*
 * Message kinds. CHECKIN is its only constant.
 */
package com.symeren.android.model.channel;

public enum MessageType {
    CHECKIN
}
