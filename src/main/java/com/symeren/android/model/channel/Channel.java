/*
 * Names message channels. NotificationChannel is its only constant.
 */
package com.symeren.android.model.channel;

public enum Channel {
    NotificationChannel
}
