/*
 * Callback fired when a notification type filter is checked or unchecked.
 */
package com.symeren.android.ui.main.notifications;

public interface NotificationTypeListener {

    void onFilterChanged(NotificationsPagerAdapter.NotificationType type, boolean isChecked);
}
