/*
 * Wraps one Setting value, defaulting to a newly constructed Setting.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.notifications.settings.Setting

class FriendNotificationHolder(
    var friendNotification: Setting = Setting()
)
