/*
 * Contract to read a badge count and to set badge visibility.
 */
package com.symeren.android.model.notifications.settings;

public interface BadgeSettings {

    int getBadgeCount();

    void setBadgeVisible(boolean visible);

}
