/*
 * Empty interface; implementing it adds a type but no methods.
 */
package com.symeren.android.model.notifications.settings;

public interface NotificationBase {

}
