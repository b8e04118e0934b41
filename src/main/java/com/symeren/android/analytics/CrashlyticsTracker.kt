package com.symeren.android.analytics

import com.symeren.android.app.log.Logger

/**
 * The app's Crashlytics tracker. No analytics SDK is built in, so each event is written to the log
 * at once.
 */
class CrashlyticsTracker : AnalyticsTracker {

    override fun trackEvent(eventName: String, attributes: Map<String, String>) {
        Logger.info("Crashlytics: $eventName $attributes")
    }

    /**
     * Nothing is held back to send.
     */
    override fun flush() {
    }
}
