/*
 * Defines the callback and presenter interfaces for a map screen built around landmarks. The
 * presenter accepts location updates, route requests and place searches narrowed by
 * FilterCriteria, and reports back through the callback. Route outcomes arrive on one of three
 * mode-specific methods that carry a RouteType. Errors, loading state and version warnings go
 * through the same callback.
 */
package com.symeren.android.ui.main.map.places;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.filter.FilterCriteria;
import com.symeren.android.model.location.Landmark;
import com.symeren.android.model.location.MapRegion;
import com.symeren.android.ui.Refreshable;
import com.symeren.android.ui.main.map.RouteType;

import java.util.List;

public interface MapPlacesContract {

    interface MapPlacesCallback {

        void onComplete();
        void onLoadError(ErrorObject mError);
        void isVersionWarningShown(ErrorObject e);

        void onDriveRoute(RouteType routeType, DriveRouteResult driveRouteResult);
        void onWalkRoute(RouteType routeType, WalkRouteResult walkRouteResult);
        void onBusRoute(RouteType routeType, BusRouteResult busRouteResult);

        void onPlacesLoaded(List<Landmark> places);
        /**
         * Carries landmarks and map regions together; onPlacesLoaded carries landmarks alone.
         */
        void onPlacesAndRoutesLoaded(List<Landmark> places, List<MapRegion> regions);

        void showLoading();
        void hideLoading();
    }

    interface MapPlacesPresenter extends Refreshable {

        void setLocationListener(AMapLocationListener location);
        void stopLocation();
        /**
         * Takes a filter rather than a mode, unlike requestRoute, which names the RouteType
         * explicitly.
         */
        void searchRoute(LatLng myLocation, LatLng venueLocation, FilterCriteria currentFilter);
        void requestRoute(RouteType mRouteType, LatLng myLocatiton, LatLng venueLocation);
        void searchPlaces(String query, FilterCriteria criteria);

        String getQuery();
        /**
         * Returns FilterCriteria, the same type that searchRoute and searchPlaces accept.
         */
        FilterCriteria getCurrentPlace();
    }
}
