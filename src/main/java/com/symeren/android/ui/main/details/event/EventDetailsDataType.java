/*
 * Lists the four kinds of content an event details screen shows.
 */
package com.symeren.android.ui.main.details.event;

public enum EventDetailsDataType {
    INFO,
    OFFERS,
    NEWS,
    PHOTOS
}
