package com.symeren.android.analytics

import android.content.Context
import com.symeren.android.app.log.Logger

/**
 * The app's Amplitude tracker. No analytics SDK is built in, so each event is written to the log at once.
 */
class AmplitudeTracker(context: Context) : AnalyticsTracker {

    override fun trackEvent(eventName: String, attributes: Map<String, String>) {
        Logger.info("Amplitude: $eventName $attributes")
    }

    /**
     * Nothing is held back to send.
     */
    override fun flush() {
    }
}
