/*
 * Turns route requests into asynchronous AMap route searches and reports each outcome to the
 * activity through SimpleRouteCallback. requestRoute chooses a walk, drive or bus query from the
 * route type, converts both LatLng points to LatLonPoint, and starts the search. The listener
 * registered in init receives the answer and calls either the matching route method or
 * onRouteError. It also starts and stops location updates through LocationManager and passes the
 * custom map style path through from CustomMapProvider.
 */
package com.symeren.android.ui.main.map.simple

import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.symeren.android.data.CustomMapProvider
import com.symeren.android.ui.main.map.LocationManager
import com.symeren.android.ui.main.map.RouteType
import com.symeren.android.ui.main.map.simple.SimpleMapContract.SimpleMapPresenter
import com.symeren.android.ui.main.map.simple.SimpleMapContract.SimpleRouteCallback

/**
 * Presenter for [SimpleMapContract].
 */
class SimpleMapPresenterImpl(
        private val repository: CustomMapProvider,
        private val view: SimpleRouteCallback,
        private val locationManager: LocationManager,
        private val routeSearch: RouteSearch
) : SimpleMapPresenter {

    // City used for bus route queries.
    private val defaultCity = "上海"

    /**
     * The !! throws NullPointerException on a null point. The activity opens the route dialog only
     * after it has a location fix.
     */
    private fun toStartPoint(lng: LatLng?): LatLonPoint {
        return LatLonPoint(lng!!.latitude, lng.longitude)
    }

    /**
     * Performs the same conversion as toStartPoint, applied to the destination.
     */
    private fun toEndPoint(lng: LatLng?): LatLonPoint {
        return LatLonPoint(lng!!.latitude, lng.longitude)
    }

    private fun buildFromAndTo(from: LatLng?, to: LatLng?): RouteSearch.FromAndTo {
        return RouteSearch.FromAndTo(toStartPoint(from), toEndPoint(to))
    }

    /**
     * Each handler accepts a result only when the code is success and there is at least one path.
     * Anything else, including a null result, becomes onRouteError, so the view can read paths[0]
     * without checks.
     */
    private val routeSearchListener = object : RouteSearch.OnRouteSearchListener {
        override fun onBusRouteSearched(result: BusRouteResult?, rCode: Int) {
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (result != null && result.paths != null && !result.paths.isEmpty() ) {
                    view.onBusRoute(RouteType.BUS, result)
                    return
                }
            }

            view.onRouteError()
        }

        override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (result != null && result.paths != null && !result.paths.isEmpty()) {
                    view.onDriveRoute(RouteType.DRIVING, result)
                    return
                }
            }

            view.onRouteError()
        }

        override fun onWalkRouteSearched(result: WalkRouteResult?, rCode: Int) {
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (result != null && result.paths != null && !result.paths.isEmpty()) {
                    view.onWalkRoute(RouteType.WALKING, result)
                    return
                }
            }

            view.onRouteError()
        }

        // Reports nothing, and requestRoute never starts a ride search.
        override fun onRideRouteSearched(result: RideRouteResult?, rCode: Int) {
        }
    }

    private fun searchWalkRoute(from: LatLng?, to: LatLng?) {
        val query = RouteSearch.WalkRouteQuery(buildFromAndTo(from, to))
        // Returns at once; the result arrives later through routeSearchListener.
        routeSearch.calculateWalkRouteAsyn(query)
    }

    private fun searchDriveRoute(from: LatLng?, to: LatLng?) {
        val query = RouteSearch.DriveRouteQuery(
                buildFromAndTo(from, to),
                0,
                null,
                null,
                "")
        routeSearch.calculateDriveRouteAsyn(query)
    }

    private fun searchBusRoute(from: LatLng?, to: LatLng?) {
        val query = RouteSearch.BusRouteQuery(
                buildFromAndTo(from, to),
                0,
                defaultCity,
                1)
        // Bus queries always use defaultCity as their city, whatever the two points are.
        routeSearch.calculateBusRouteAsyn(query)
    }

    /**
     * Stops location updates.
     */
    override fun onStart() {
        // Despite its name, this stops location updates; the activity calls it from onPause.
        locationManager.stopLocation()
    }

    override fun setLocationListener(locationListener: AMapLocationListener) {
        // Starts updates that go to the given listener; the activity calls this after location
        // permission is granted.
        locationManager.startLocation(locationListener)
    }

    override fun requestRoute(type: RouteType, from: LatLng?, to: LatLng?) {
        // Any type other than these three falls through to else, starting no search, so the view
        // receives neither a route nor an error.
        when (type) {
            RouteType.WALKING -> {
                this.searchWalkRoute(from, to)
            }
            RouteType.DRIVING -> {
                this.searchDriveRoute(from, to)
            }
            RouteType.BUS -> {
                this.searchBusRoute(from, to)
            }
            else -> {
                // Other route types are ignored
            }
        }
    }

    /**
     * Kotlin runs initializers in declaration order. This block comes after routeSearchListener,
     * so the listener is already built when it is registered; moving the block above that property
     * would pass null.
     */
    init {
        routeSearch.setRouteSearchListener(routeSearchListener)
    }

    /**
     * Returns the style path the activity passes to setCustomMapStylePath.
     */
    override fun getQuery(): String {
        return repository.getCustomMapPath()
    }

}
