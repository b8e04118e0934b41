/*
 * Marker interface with no members.
 */
package com.symeren.android.model.notices;

public interface NoticeMarker {
}
