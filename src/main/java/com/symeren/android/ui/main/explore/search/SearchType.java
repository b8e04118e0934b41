/*
 * Lists the four kinds of search: places, events, offers and people.
 */
package com.symeren.android.ui.main.explore.search;

public enum SearchType {
    PLACES, EVENTS, OFFERS, PEOPLE
}
