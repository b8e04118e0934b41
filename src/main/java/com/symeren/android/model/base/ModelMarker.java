/*
 * Empty marker interface for model types. FeedItem and FeedCounters extend it.
 */
package com.symeren.android.model.base;

public interface ModelMarker {
}
