/*
 * Pairs a mutable list of place notification Preference entries with one friend notification
 * Setting, both defaulted.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.notifications.settings.Preference
import com.symeren.android.model.notifications.settings.Setting

class FriendsActivityResponse(
    val listOfPlaceNotifications: MutableList<Preference> = ArrayList(),
    var friendNotification: Setting = Setting()
)
