package com.symeren.android.ui.main.map.events

import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.symeren.android.data.MapRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.filter.BooleanFilter
import com.symeren.android.model.location.MapRegion
import com.symeren.android.model.location.Venue
import com.symeren.android.ui.main.map.LocationManager
import com.symeren.android.ui.main.map.RouteType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Presenter of the events map: events and clusters of the visible region and of one cluster from MapRepository,
 * routes from AMap RouteSearch, location fixes from LocationManager.
 *
 * EventsMapActivity shows its progress view in hideLoading and hides it in onComplete, and shows the "cannot
 * calculate route" toast in showLoading; the calls below follow what the screen does.
 */
class EventsPresenter(private val repository: MapRepository,
                      private val view: MapEventsContract.MapEventsCallback,
                      private val locationManager: LocationManager,
                      private val routeSearch: RouteSearch) : MapEventsContract.MapEventsPresenter {

    // Bus queries always pass this fixed city, as on the places map.
    private val defaultCity = "上海"

    private val disposables = CompositeDisposable()

    // The region's newest load: an older answer arriving later would put back markers of a region left behind.
    private var regionLoad: Disposable? = null

    private val routeSearchListener = object : RouteSearch.OnRouteSearchListener {
        override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
            if (errorCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.paths != null
                    && result.paths.isNotEmpty()) view.onBusRoute(RouteType.BUS, result)
            else view.showLoading()
        }

        override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
            if (errorCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.paths != null
                    && result.paths.isNotEmpty()) view.onDriveRoute(RouteType.DRIVING, result)
            else view.showLoading()
        }

        override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
            if (errorCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.paths != null
                    && result.paths.isNotEmpty()) view.onWalkRoute(RouteType.WALKING, result)
            else view.showLoading()
        }

        // No ride queries are made.
        override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
        }
    }

    init {
        routeSearch.setRouteSearchListener(routeSearchListener)
    }

    /** The presenter's clean-up: drops the loads still running. */
    override fun dispose() {
        disposables.clear()
    }

    override fun setLocationListener(location: AMapLocationListener) {
        locationManager.startLocation(location)
    }

    override fun stopLocation() {
        locationManager.stopLocation()
    }

    /** Loads the events and clusters inside the box from the south-west to the north-east corner. */
    override fun searchRoute(southWest: LatLng, northEast: LatLng, filter: BooleanFilter) {
        regionLoad?.dispose()
        regionLoad = repository.getEventsOnMap(southWest, northEast, filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Pair<List<Venue>, List<MapRegion>>>() {
                    override fun onSuccess(pair: Pair<List<Venue>, List<MapRegion>>) {
                        view.onPlacesAndRoutesLoaded(pair.first, pair.second)
                    }

                    override fun onError(e: Throwable) {
                        view.onLoadError(ErrorHandler.fromThrowable(e))
                    }
                })
        disposables.add(regionLoad!!)
    }

    override fun requestRoute(routeType: RouteType, origin: LatLng?, destination: LatLng?) {
        val fromAndTo = RouteSearch.FromAndTo(LatLonPoint(origin!!.latitude, origin.longitude),
                LatLonPoint(destination!!.latitude, destination.longitude))
        when (routeType) {
            RouteType.WALKING -> routeSearch.calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery(fromAndTo))
            RouteType.DRIVING -> routeSearch.calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, ""))
            RouteType.BUS -> routeSearch.calculateBusRouteAsyn(RouteSearch.BusRouteQuery(fromAndTo, 0, defaultCity, 1))
        }
    }

    /** Loads the events of the cluster with this geohash prefix. */
    override fun searchPlaces(prefix: String, filter: BooleanFilter) {
        view.hideLoading()
        disposables.add(repository.getEventClusters(prefix, filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Venue>>() {
                    override fun onSuccess(events: List<Venue>) {
                        view.onComplete()
                        view.onPlacesLoaded(events)
                    }

                    override fun onError(e: Throwable) {
                        view.onComplete()
                        view.onLoadError(ErrorHandler.fromThrowable(e))
                    }
                }))
    }

    override fun getQuery(): String = repository.getCustomMapFilePath()

    override fun getFilter(): BooleanFilter = repository.getFilter()
}
