/*
 * Schedules an immediate sync when a connectivity broadcast reports a connected, non-roaming
 * network, but not on the first connected broadcast this instance receives.
 */
package com.symeren.android.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.symeren.android.util.symerenApplication
import org.jetbrains.anko.connectivityManager

class NetworkReceiver : BroadcastReceiver() {

    private var wasConnected = false

    override fun onReceive(context: Context, intent: Intent) {
        val info = context.connectivityManager.activeNetworkInfo
        if (info != null) {
            // The first connected report only sets wasConnected, which is never cleared
            // afterwards.
            if (info.isConnected && !wasConnected) {
                wasConnected = true
            } else if (info.isConnected && !info.isRoaming) {
                context.symerenApplication.syncManager.scheduleSync(0)
                return
            }
        }
    }
}
