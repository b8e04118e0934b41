/*
 * Contract for recording named analytics events with string attributes, plus a flush call.
 */
package com.symeren.android.analytics;

import java.util.Map;

public interface AnalyticsTracker {
	void trackEvent(String eventName, Map<String, String> attributes);

	void flush();
}
