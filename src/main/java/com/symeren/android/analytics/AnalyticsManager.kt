package com.symeren.android.analytics

import android.content.Context

/**
 * Hands each app event, named by its string resource, to every tracker set. Attributes with no
 * value are left out, since trackers take strings only.
 */
class AnalyticsManager(private val context: Context) {

    private var trackers: List<AnalyticsTracker> = emptyList()

    fun setTrackers(vararg trackers: AnalyticsTracker) {
        this.trackers = trackers.toList()
    }

    fun track(eventType: EventType, attributes: Map<String, String?> = emptyMap()) {
        val eventName = context.getString(eventType.textResId)
        val values = HashMap<String, String>()
        attributes.forEach { (key, value) -> if (value != null) values[key] = value }
        trackers.forEach { it.trackEvent(eventName, values) }
    }
}
