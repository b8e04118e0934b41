/*
 * Defines a route-only map contract. The presenter takes a location listener and route requests
 * for a chosen RouteType. The callback receives either a mode-specific route result or a bare
 * error signal.
 */
package com.symeren.android.ui.main.map.simple;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.symeren.android.ui.main.map.RouteType;

public interface SimpleMapContract {

    interface SimpleRouteCallback {

        void onDriveRoute(RouteType routeType, DriveRouteResult driveRouteResult);
        void onWalkRoute(RouteType routeType, WalkRouteResult walkRouteResult);
        void onBusRoute(RouteType routeType, BusRouteResult busRouteResult);
        /**
         * Takes no arguments, so the receiver learns only that a route request failed, not why.
         */
        void onRouteError();
    }

    interface SimpleMapPresenter {

        void onStart();

        void setLocationListener(AMapLocationListener location);
        void requestRoute(RouteType mRouteType, LatLng myLocatiton, LatLng venueLocation);

        String getQuery();
    }
}
