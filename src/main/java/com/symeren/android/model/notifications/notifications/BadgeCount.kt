/*
 * Holds a single badge number, zero unless one is given.
 */
package com.symeren.android.model.notifications.notifications

class BadgeCount(val count: Int = 0)
