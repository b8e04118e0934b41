/*
 * Exposes the app-wide notification switch as a property backed by a stored boolean preference.
 * When nothing is stored, it reads as true.
 */
package com.symeren.android.model.notifications.settings

import android.content.Context
import com.symeren.android.R
import com.symeren.android.util.getBooleanPref
import com.symeren.android.util.putPref

class GlobalSettings(private val context: Context) : NotificationBase {

    var isGlobalEnabled: Boolean
        get() = context.getBooleanPref(R.string.global_notifications_enabled_key, true)
        set(enabled) {
            context.putPref(R.string.global_notifications_enabled_key, enabled)
        }
}
