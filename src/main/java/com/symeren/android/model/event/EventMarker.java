/*
 * Marker interface with no members.
 */
package com.symeren.android.model.event;

public interface EventMarker {
}
