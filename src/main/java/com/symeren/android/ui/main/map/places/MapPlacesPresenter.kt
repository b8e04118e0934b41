/*
 * Loads places and regions for a visible map box, searches places by prefix and asks the map SDK's
 * RouteSearch for walk, drive or bus routes, passing each answer to the view callback. Repository
 * loads run as RxJava Singles on the io scheduler and report on the Android main thread. Each of
 * their subscriptions goes into one CompositeDisposable, so dispose() cancels any that are still
 * pending. Route searches return nothing directly: the listener registered in init receives each
 * asynchronous answer and turns it into a view call, with onComplete meaning no usable route.
 * Location updates are started and stopped through LocationManager.
 */
package com.symeren.android.ui.main.map.places

import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.symeren.android.data.MapRepository2
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.filter.FilterCriteria
import com.symeren.android.model.location.MapRegion
import com.symeren.android.model.location.Landmark as Place
import com.symeren.android.ui.main.map.LocationManager
import com.symeren.android.ui.main.map.RouteType

class MapPlacesPresenter(private val repository: MapRepository2,
                         val view: MapPlacesContract.MapPlacesCallback,
                         locationManger: LocationManager,
                         private val routeSearch: RouteSearch) : MapPlacesContract.MapPlacesPresenter {

    private val locationManager = locationManger


    /**
     * The !! makes a null LatLng throw NullPointerException before any query is built, so
     * requestRoute needs both points to be non-null.
     */
    private fun toOriginPoint(lng: LatLng?): LatLonPoint {
        return LatLonPoint(lng?.latitude!!, lng.longitude)
    }

    private fun toDestinationPoint(lng: LatLng?): LatLonPoint {
        return LatLonPoint(lng?.latitude!!, lng.longitude)
    }

    /**
     * Origin goes first and destination second, the order in which RouteSearch.FromAndTo takes
     * them.
     */
    private fun buildFromAndTo(origin: LatLng?, destination: LatLng?): RouteSearch.FromAndTo {
        return RouteSearch.FromAndTo(toOriginPoint(origin), toDestinationPoint(destination))
    }

    private fun searchWalkRoute(origin: LatLng?, destination: LatLng?) {
        // The route is not returned here; it arrives later in onWalkRouteSearched.
        val query = RouteSearch.WalkRouteQuery(buildFromAndTo(origin, destination))
        routeSearch.calculateWalkRouteAsyn(query)
    }

    private fun searchDriveRoute(origin: LatLng?, destination: LatLng?) {
        val query =
                RouteSearch.DriveRouteQuery(buildFromAndTo(origin, destination), 0, null,
                        null, "")
        routeSearch.calculateDriveRouteAsyn(query)
    }

    /**
     * Passed as the city argument of every bus query, whatever the two points are.
     */
    private val defaultCity = "上海"

    private fun searchBusRoute(origin: LatLng?, destination: LatLng?) {
        val query = RouteSearch.BusRouteQuery(buildFromAndTo(origin, destination), 0, defaultCity, 1)
        routeSearch.calculateBusRouteAsyn(query)
    }

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Holds only the latest region load, apart from disposables, so that the next searchRoute call
     * can cancel just that one.
     */
    private var regionLoad: io.reactivex.disposables.Disposable? = null

    /**
     * Each handler forwards a result only on a success code with at least one path. An error code,
     * a null result or an empty path list each end in view.onComplete() instead.
     */
    private val routeSearchListener: RouteSearch.OnRouteSearchListener = object : RouteSearch.OnRouteSearchListener {
        override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
            if (errorCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.paths != null
                    && result.paths.isNotEmpty()) view.onBusRoute(RouteType.BUS, result)
                    else view.onComplete()

        }

        override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
            if (errorCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.paths != null
                    && result.paths.isNotEmpty()) view.onDriveRoute(RouteType.DRIVING, result)
                    else view.onComplete()
        }

        override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
        }

        override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
            if (errorCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.paths != null
                    && result.paths.isNotEmpty()) view.onWalkRoute(RouteType.WALKING, result)
                    else view.onComplete()
        }
    }

    init {
        // Registered once at construction, so every query this presenter issues reports back to
        // routeSearchListener.
        routeSearch.setRouteSearchListener(routeSearchListener)
    }

    override fun dispose() {
        // clear() disposes every held subscription but leaves the container usable, so loads can
        // start again after dispose.
        disposables.clear()
    }

    override fun setLocationListener(locationListener: AMapLocationListener) {
        locationManager.startLocation(locationListener)
    }

    /**
     * Places arrive as pair.first and map regions as pair.second. Errors are converted through
     * ErrorHandler.fromThrowable before they reach the view.
     */
    override fun searchRoute(swLatLng: LatLng, neLatLatLng: LatLng, filter: FilterCriteria?) {
        // Only the newest region's answer reaches the map.
        regionLoad?.dispose()
        val dis = repository.getPlacesOnMap(swLatLng, neLatLatLng, filter)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : io.reactivex.observers.DisposableSingleObserver<Pair<List<Place>, List<MapRegion>>>() {
                    override fun onSuccess(pair: Pair<List<Place>, List<MapRegion>>) {
                        view.onPlacesAndRoutesLoaded(pair.first, pair.second)
                    }

                    override fun onError(e: Throwable) {
                        view.onLoadError(ErrorHandler.fromThrowable(e))
                    }
                })
        // Added to disposables as well, so dispose() also cancels it. regionLoad keeps a second
        // reference only for the cancel step at the next call.
        disposables.add(dis)
        regionLoad = dis
    }

    override fun requestRoute(routeType: RouteType, origin: LatLng?, destination: LatLng?) {
        // Each branch starts one asynchronous query, whose answer comes back through
        // routeSearchListener.
        when (routeType) {
            RouteType.WALKING -> searchWalkRoute(origin, destination)
            RouteType.DRIVING -> searchDriveRoute(origin, destination)
            RouteType.BUS -> searchBusRoute(origin, destination)
        }
    }

    override fun searchPlaces(prefix: String, filter: FilterCriteria?) {
        // Hidden again in both onSuccess and onError, so a call that finishes either way clears
        // the loading state.
        view.showLoading()
        val dis = repository.getPlaceClusters(prefix, filter).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : io.reactivex.observers.DisposableSingleObserver<List<Place>>() {
                    override fun onSuccess(pair: List<Place>) {
                        view.hideLoading()
                        view.onPlacesLoaded(pair)
                    }

                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        view.onLoadError(ErrorHandler.fromThrowable(e))
                    }
                })
        // Unlike searchRoute, earlier prefix searches are not cancelled here, so overlapping calls
        // each deliver results in the order they finish.
        disposables.add(dis)
    }

    override fun stopLocation() {
        locationManager.stopLocation()
    }

    override fun getQuery(): String {
        // Passes the repository's custom map path straight through.
        return repository.getCustomMapPath()
    }

    override fun getCurrentPlace(): FilterCriteria {
        return repository.getMapFilter()
    }
}
