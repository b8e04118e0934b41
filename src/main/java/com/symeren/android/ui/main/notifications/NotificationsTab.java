/*
 * Contract for a notifications tab that supplies its title and refreshes.
 */
package com.symeren.android.ui.main.notifications;

public interface NotificationsTab {

    String getTitle();

    void refresh();
}
