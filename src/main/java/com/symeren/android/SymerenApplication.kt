/*
 * Sets up process-wide services when the app starts and holds them as shared lazy singletons for
 * the rest of the app. onCreate initialises image loading and crash reporting, registers a process
 * lifecycle observer, applies the saved language and wires the analytics trackers. The observer
 * connects the socket client when the app comes to the foreground with a stored token, and
 * disconnects it when the app goes to the background.
 */
package com.symeren.android

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ProcessLifecycleOwner
import android.support.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.facebook.drawee.backends.pipeline.Fresco
import com.symeren.android.analytics.AmplitudeTracker
import com.symeren.android.analytics.AnalyticsManager
import com.symeren.android.analytics.CrashlyticsTracker
import com.symeren.android.analytics.FlurryTracker
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.prefs.PreferencesManager
import com.symeren.android.notification.NotificationHelper
import com.symeren.android.observer.EventListeners
import com.symeren.android.socket.ChannelSocketClient
import com.symeren.android.sync.SyncManager
import com.symeren.android.ui.main.map.LocationManager
import com.symeren.android.ui.settings.change_language.AppLanguageManager
import io.fabric.sdk.android.Fabric

class SymerenApplication : MultiDexApplication() {

    private inner class ForegroundBackgroundListener : LifecycleObserver {

        // The socket is only connected while a token is stored
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun connectSocket() {
            if (spManager.getToken().isNullOrEmpty()) return
            socketClient.connect()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun disconnectSocket() {
            // Disconnects on every stop, whether or not a token was present at start.
            socketClient.disconnect()
        }
    }

    val eventListeners = EventListeners()

    val notificationHelper: NotificationHelper by lazy {
        NotificationHelper(this)
    }

    /**
     * Built on first access; creating it also forces creation of the preferences, sync and socket
     * instances it receives.
     */
    val apiHelper: ApiHelper by lazy {
        ApiHelper(this, spManager, syncManager, socketClient)
    }

    val locationManager: LocationManager by lazy {
        LocationManager(this)
    }

    val spManager: PreferencesManager by lazy {
        PreferencesManager(this)
    }

    val syncManager: SyncManager by lazy {
        SyncManager()
    }

    val socketClient: ChannelSocketClient by lazy {
        ChannelSocketClient(this)
    }

    /**
     * Assigned only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var analyticsManager: AnalyticsManager

    private fun setupAppLanguage() {
        val languageManger = AppLanguageManager(this)
        languageManger.applyLanguage(languageManger.getSavedLanguage())
    }

    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
        Fabric.with(this, Crashlytics())
        // ProcessLifecycleOwner delivers ON_START only once the first activity starts, so the
        // socket connects then rather than during onCreate.
        ProcessLifecycleOwner.get().lifecycle.addObserver(ForegroundBackgroundListener())
        setupAppLanguage()

        analyticsManager = AnalyticsManager(this)
        analyticsManager.setTrackers(AmplitudeTracker(this),
                CrashlyticsTracker(),
                FlurryTracker(this))
    }

}
