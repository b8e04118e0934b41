/*
 * Names five kinds of place details data: info, events, offers, news and photos.
 */
package com.symeren.android.ui.main.details.place;

public enum PlaceDetailsDataType {

    INFO,

    EVENTS,

    OFFERS,

    NEWS,

    PHOTOS
}
