package com.symeren.android.model.notifications.settings

import android.content.Context
import com.symeren.android.R
import com.symeren.android.util.getPreference
import com.symeren.android.util.putPreference

class GlobalSettings(private val context: Context) : NotificationBase {

    fun setGlobalEnabled(enabled: Boolean) {
        context.putPreference(R.string.global_notifications_enabled_key, enabled)
    }

    /**
     * Defaults to true when no value has been stored, so notifications start enabled.
     */
    @JvmName("isEnabled")
    fun getIsEnabled(): Boolean =
        context.getPreference(R.string.global_notifications_enabled_key, true)
}
