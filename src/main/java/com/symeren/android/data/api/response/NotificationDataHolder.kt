/*
 * Wraps an optional Preference that stays null until set, so readers must handle null.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.notifications.settings.Preference

class NotificationDataHolder(
    var notificationData: Preference? = null
)
