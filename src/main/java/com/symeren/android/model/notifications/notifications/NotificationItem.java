/*
 * Contract exposing an integer type code and a long timestamp per item.
 */
package com.symeren.android.model.notifications.notifications;

public interface NotificationItem {

    int getTypeCode();

    long getTimestamp();

}
