/*
 * Lists the three travel modes a map route request can use.
 */
package com.symeren.android.ui.main.map;

public enum RouteType {

    WALKING,
    DRIVING,
    BUS,
}
