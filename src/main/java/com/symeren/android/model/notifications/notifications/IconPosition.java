/*
 * Two-valued enum, PREFIX or SUFFIX, naming an icon's position.
 */
package com.symeren.android.model.notifications.notifications;

public enum IconPosition {
    PREFIX,
    SUFFIX,
}
