/*
 * Defines the callback and presenter interfaces for a map screen that searches venues and routes.
 * The presenter takes location updates, route requests and place searches narrowed by a
 * BooleanFilter. Results come back through the callback. Route results are split by mode into
 * drive, walk and bus methods, and each is tagged with a RouteType.
 */
package com.symeren.android.ui.main.map.events;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.filter.BooleanFilter;
import com.symeren.android.model.location.MapRegion;
import com.symeren.android.model.location.Venue;
import com.symeren.android.ui.Refreshable;
import com.symeren.android.ui.main.map.RouteType;

import java.util.List;

public interface MapEventsContract {

    interface MapEventsCallback {

        void onComplete();
        void onLoadError(ErrorObject mError);
        void isVersionWarningShown(ErrorObject e);

        /**
         * Each route method carries the RouteType as well, so one receiver can tell which
         * requested mode a result answers.
         */
        void onDriveRoute(RouteType routeType, DriveRouteResult driveRouteResult);
        void onWalkRoute(RouteType routeType, WalkRouteResult walkRouteResult);
        void onBusRoute(RouteType routeType, BusRouteResult busRouteResult);

        void onPlacesLoaded(List<Venue> places);
        /**
         * Delivers venues together with map regions in one call, whereas onPlacesLoaded carries
         * venues alone.
         */
        void onPlacesAndRoutesLoaded(List<Venue> places, List<MapRegion> regions);

        void showLoading();
        void hideLoading();
    }

    interface MapEventsPresenter extends Refreshable {

        void setLocationListener(AMapLocationListener location);
        void stopLocation();
        void searchRoute(LatLng myLocation, LatLng venueLocation, BooleanFilter currentFilter);
        /**
         * Unlike searchRoute, the caller names the travel mode directly instead of passing a
         * filter.
         */
        void requestRoute(RouteType mRouteType, LatLng myLocatiton, LatLng venueLocation);
        void searchPlaces(String query, BooleanFilter criteria);

        String getQuery();
        BooleanFilter getFilter();
    }
}
