/*
 * Shows places on an AMap map as single pins and numbered cluster markers, lets the user select
 * one and see it in an expandable list panel, and draws a bus, drive or walk route from the
 * current location to the selection. Each finished camera move calls loadPlacesInBounds, which
 * hands the visible corners to the presenter, and onPlacesAndRoutesLoaded then reconciles both
 * marker lists by removing markers whose item is gone and adding markers for new items.
 * selectedMarker is shared by the marker-click handler, the panel's expand callback,
 * clearSelection and the route dialog, while currentLocation, filled by the location listener,
 * gates the location and route buttons. In onCreate, setupMap must assign aMap before any map
 * listener is registered, and the lifecycle methods forward to the MapView and stop location
 * updates on pause and destroy.
 */
package com.symeren.android.ui.main.map.places

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.ScaleAnimation
import com.amap.api.services.route.BusPath
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkPath
import com.amap.api.services.route.WalkRouteResult
import com.symeren.android.R
import com.symeren.android.data.MapRepository2
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.location.MapRegion as Cluster
import com.symeren.android.model.location.Landmark as MapPlace
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.explore.filter.places.PlacesFilterActivity
import com.symeren.android.ui.main.map.LocationEnableRequester
import com.symeren.android.ui.main.map.LocationPermissionRequester
import com.symeren.android.ui.main.map.RouteSelectionDialog
import com.symeren.android.ui.main.map.RouteType
import com.symeren.android.ui.widget.MapFrameLayout
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.showToast
import com.symeren.android.util.symerenApplication
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.overlay.BusRouteOverlay
import com.symeren.android.util.overlay.DriveRouteOverlay
import com.symeren.android.util.overlay.RouteOverlay
import com.symeren.android.util.overlay.WalkRouteOverlay
import kotlinx.android.synthetic.main.activity_places_map.*
import com.symeren.android.app.log.Logger

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class PlacesMapActivity : BaseActivity(), ToggleCallback, LocationPermissionRequester.LocationCallback,
                          LocationEnableRequester.SettingsCallback, MapPlacesContract.MapPlacesCallback {
    /**
     * Each marker here carries its MapPlace in `object`, which the reconciliation methods cast
     * back to compare with freshly loaded lists.
     */
    private val placeMarkers: MutableList<Marker> = ArrayList()
    /**
     * Cluster markers, each carrying its Cluster in `object`, kept apart from place markers so
     * both kinds can be reconciled separately.
     */
    private val clusterMarkers: MutableList<Marker> = ArrayList()
    /**
     * Lets the first location fix apply the location style and recenter the camera once, while
     * later fixes only update currentLocation.
     */
    private var locationInitialized = false
    /**
     * Set once location has been enabled, and decides between RESULT_OK and RESULT_CANCELED when
     * leaving through the toolbar or back.
     */
    private var resultOk = false
    /**
     * Set on a denied permission so onResume stops asking again; onPause clears it, so the request
     * comes back after the next pause and resume.
     */
    private var noLocationPermission = false
    /**
     * May hold a place marker or a cluster marker; null means nothing is selected and the panel is
     * hidden.
     */
    private var selectedMarker: Marker? = null
    private var currentLocation: LatLng? = null
    /**
     * Duration in milliseconds shared by all three scale animations.
     */
    private val animationDuration = 100L
    private var currentRouteOverlay: RouteOverlay? = null
    private lateinit var placesMapInteractor: LocationEnableRequester
    private lateinit var selectedPin: BitmapDescriptor
    private lateinit var defaultPin: BitmapDescriptor
    private lateinit var presenter: MapPlacesContract.MapPlacesPresenter
    private lateinit var placesMapAdapter: PlaceListAdapter
    private lateinit var aMap: AMap
    private lateinit var locationStyle: MyLocationStyle
    private lateinit var scaleUpSelectAnimation: ScaleAnimation
    private lateinit var scaleDownSelectAnimation: ScaleAnimation
    private lateinit var growAnimation: ScaleAnimation
    private lateinit var routesDialog: RouteSelectionDialog
    /**
     * Pixel heights read from dimension resources in onCreate and used as the list panel's maximum
     * height for a cluster at maximum zoom.
     */
    private var twoItemsHeight = 0f
    private var maxRvHeight = 0f

    /**
     * Toolbar back navigation finishes with the same result code as onBackPressed, so both exits
     * report location enabling the same way.
     */
    private fun setupToolbar() {
        setSupportActionBar(places_map_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        places_map_toolbar.setNavigationIcon(R.drawable.ic_back)
        places_map_toolbar.setNavigationOnClickListener {
            setResult(if (resultOk) RESULT_OK else RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Drops the selection and hides the route button and panel before reporting the error, so no
     * stale selection stays on screen.
     */
    override fun isVersionWarningShown(errorObject: ErrorObject) {
        setRouteButtonVisible(false)
        places_map_fl.hide()
        selectedMarker = null
        showError(errorObject)
    }

    /**
     * Swaps the pin icon and plays the matching scale animation; a null marker makes both steps
     * no-ops.
     */
    private fun setMarkerSelected(marker: Marker?, selected: Boolean) {
        marker?.apply {
            setIcon(if (selected) selectedPin else defaultPin)
        }
        marker?.apply {
            setAnimation(if (selected) scaleUpSelectAnimation else scaleDownSelectAnimation)
            startAnimation()
        }
    }

    /**
     * Only calls setEnabledAnimated when the button's current visibility differs from the target,
     * e.g. visible=true on a VISIBLE button does nothing, so repeated calls don't replay the
     * animation.
     */
    private fun setRouteButtonVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        if (places_map_fab_route.visibility != visibility) {
            places_map_fab_route.setEnabledAnimated(visible)
        }
    }

    /**
     * Below the map's maximum zoom the camera is fitted to the cluster's bounds, and the resulting
     * camera-change finish reloads markers for the new view.
     */
    private fun zoomToCluster(marker: Marker, cluster: Cluster) {
        val currentZoom = aMap.cameraPosition.zoom
        val maxZoomLevel = aMap.maxZoomLevel
        if (currentZoom == maxZoomLevel) {
            // The map can't zoom in any further, so the cluster's places are listed instead
            places_map_fl.setMaxHeight(if (cluster.zoomLevel == 2) twoItemsHeight else maxRvHeight)
            // The list is emptied before the search so entries from an earlier selection don't
            // show while results load.
            placesMapAdapter.setItems(mutableListOf())
            places_map_fl.setExpanded(false)
            presenter.searchPlaces(cluster.prefix, presenter.getCurrentPlace())
            // Keeping the cluster marker as the selection lets the panel's expand callback run
            // zoomToCluster again for it.
            selectedMarker = marker
        } else {
            // LatLngBounds is built from its southwest and northeast corners, taken here from the
            // cluster's south/west and north/east edges; padding is 0.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    LatLngBounds(LatLng(cluster.south, cluster.west),
                                 LatLng(cluster.north, cluster.east)),
                    0
            ))
        }
    }

    /**
     * Opens the details screen for a tapped list row, passing its id under the "placeId" key.
     */
    private val placeClickListener = object : PlaceListAdapter.OnPlaceClickListener {
        override fun onPlaceClick(placeId: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }
    }

    /**
     * When the panel changes state, a selected cluster runs zoomToCluster again, while a selected
     * place is put back as the only list item and the panel follows the new expanded state.
     */
    private val frameLayoutCallback = object : MapFrameLayout.ExpandListener {
        override fun onExpandedChanged(expanded: Boolean) {
            selectedMarker?.apply {
                val obj = this.`object`
                if (obj is Cluster) {
                    zoomToCluster(this, obj)
                } else if (obj is MapPlace) {
                    placesMapAdapter.setItems(listOf(obj))
                    places_map_fl.setExpanded(expanded)
                }
            }
        }
    }

    /**
     * Only the end of a pan or zoom is acted on, so markers reload once per camera move rather
     * than on every frame.
     */
    private val cameraChangeListener = object : AMap.OnCameraChangeListener {
        override fun onCameraChange(position: CameraPosition) {

        }

        override fun onCameraChangeFinish(position: CameraPosition) {
            loadPlacesInBounds()
        }
    }

    /**
     * Every fix updates currentLocation, which the location button and route requests read; only
     * the first one recenters the camera.
     */
    private val locationListener = object : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation) {
            val latitude = location.latitude
            val longitude = location.longitude
            val latLng = LatLng(latitude, longitude)
            if (!locationInitialized) {
                locationInitialized = true
                aMap.myLocationStyle = locationStyle
                aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))
            }
            currentLocation = latLng
        }
    }

    /**
     * Collects the stale markers first and removes them afterwards, so clusterMarkers isn't
     * changed while it is being filtered; matching relies on Cluster equality through contains.
     */
    private fun removeStaleClusterMarkers(listOfClusters: MutableList<Cluster>) {
        val markersToRemove = clusterMarkers
                .filter { !listOfClusters.contains(it.`object` as Cluster) }
        markersToRemove.forEach {
            it.remove()
            clusterMarkers.remove(it)
        }
    }

    /**
     * Each loaded cluster is checked against the Cluster objects of the existing markers, so one
     * already shown keeps its marker and isn't animated again.
     */
    private fun addClusterMarkers(list: MutableList<Cluster>) {
        val areasToAdd = list
                .filter { area -> !clusterMarkers.map { it.`object` as Cluster }.contains(area) }

        areasToAdd.forEach { area ->
            val layout = layoutInflater.inflate(R.layout.layout_cluster, null)
            val textView = layout.findViewById<TypefaceTextView>(R.id.cluster_tv)
            // A zoomLevel above 99 shows the text_many_clusters string instead of a number, e.g.
            // 120 gives that string and 7 gives "7".
            textView.text =
                if (area.zoomLevel > 99) getString(R.string.text_many_clusters) else area.zoomLevel.toString()

            // The marker icon is rendered from the inflated cluster layout, so the label text must
            // be set before fromView is called.
            val mMarker = aMap.addMarker(MarkerOptions()
                                                 .position(LatLng(area.latitude, area.longitude))
                                                 .icon(BitmapDescriptorFactory.fromView(layout)))
            mMarker.`object` = area
            mMarker.setAnimation(growAnimation)
            mMarker.startAnimation()
            clusterMarkers.add(mMarker)
        }
    }

    /**
     * Same two-pass removal as for clusters, matching markers to the loaded list by MapPlace
     * equality.
     */
    private fun removeStalePlaceMarkers(list: MutableList<MapPlace>) {
        val markersToRemove = placeMarkers
                .filter { !list.contains(it.`object` as MapPlace) }

        markersToRemove.forEach {
            it.remove()
            placeMarkers.remove(it)
        }
    }

    /**
     * Adds markers only for places without one; a new marker at the selected marker's position
     * gets the selected pin and becomes selectedMarker, so the selection survives a reload that
     * recreates the marker.
     */
    private fun addPlaceMarkers(list: MutableList<MapPlace>) {
        val placeToAdd = list
                .filter { !placeMarkers.map { it.`object` as MapPlace }.contains(it) }

        placeToAdd.forEach { place ->
            val placePosition = LatLng(place.longitude, place.latitude)
            val marker: Marker =
                if (selectedMarker?.position == placePosition) {
                    aMap.addMarker(MarkerOptions()
                                           .position(LatLng(place.longitude, place.latitude))
                                           .icon(selectedPin))
                            .apply {
                                this.`object` = place
                                selectedMarker = this
                            }
                } else {
                    aMap.addMarker(MarkerOptions()
                                           .position(LatLng(place.longitude, place.latitude))
                                           .icon(defaultPin))
                            .apply {
                                this.`object` = place
                            }
                }

            // Every new place marker grows from zero to full size over animationDuration.
            marker.setAnimation(growAnimation)
            marker.startAnimation()
            placeMarkers.add(marker)
        }
    }

    /**
     * Sends the visible region's southwest and northeast corners, plus the presenter's current
     * place, to presenter.searchRoute.
     */
    private fun loadPlacesInBounds() {
        val bounds = aMap.projection.visibleRegion.latLngBounds
        presenter.searchRoute(bounds.southwest, bounds.northeast,
                              presenter.getCurrentPlace())
    }


    /**
     * Places are reconciled before clusters, and within each kind removal runs before addition, so
     * items still present keep their existing markers.
     */
    override fun onPlacesAndRoutesLoaded(listOfPlaces: MutableList<MapPlace>,
                                         listOfClusters: MutableList<Cluster>) {
        removeStalePlaceMarkers(listOfPlaces)
        addPlaceMarkers(listOfPlaces)

        removeStaleClusterMarkers(listOfClusters)
        addClusterMarkers(listOfClusters)
    }

    override fun onPermissionDenied() {
        noLocationPermission = true
        showToast(R.string.text_no_location_permission)
    }

    /**
     * Location updates start only after permission is granted, through the presenter.
     */
    override fun onPermissionGranted() {
        presenter.setLocationListener(locationListener)
    }

    /**
     * While enabled, the map is dimmed and the route and location buttons are hidden; disabling
     * reverses all three.
     */
    override fun onToggled(enabled: Boolean) {
        places_map_view_dim.setEnabledAnimated(enabled)
        setRouteButtonVisible(!enabled)
        places_map_fab_location.setEnabledAnimated(!enabled)
    }

    override fun onLoadError(errorObject: ErrorObject) {
        showError(errorObject)
    }

    /**
     * Marks the result as OK and reloads the visible area now that location is on.
     */
    override fun onLocationEnabled() {
        resultOk = true
        loadPlacesInBounds()
    }

    override fun showLoading() {
        places_map_place_progress.visibility = View.VISIBLE
        places_map_progress_bg_view.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        places_map_place_progress.visibility = View.GONE
        places_map_progress_bg_view.visibility = View.GONE
    }

    /**
     * Shows the cannot-calculate-route message when the presenter reports completion through this
     * callback.
     */
    override fun onComplete() {
        showToast(R.string.text_cannot_calculate_route)
    }

    /**
     * Fills the list with the search results and shows the route button.
     */
    override fun onPlacesLoaded(listOfPlaces: MutableList<MapPlace>) {
        placesMapAdapter.setItems(listOfPlaces)
        setRouteButtonVisible(true)
    }

    /**
     * ScaleAnimation takes fromX, toX, fromY, toY; deselect shrinks from 1.3 to 1, select grows
     * from 0.74 to 1, and the grow animation for new markers starts at 0.
     */
    private fun createAnimations() {
        scaleDownSelectAnimation = ScaleAnimation(1.3f, 1f, 1.3f, 1f).apply {
            interpolator = LinearInterpolator()
            duration = animationDuration
        }

        scaleUpSelectAnimation = ScaleAnimation(0.74f, 1f, 0.74f, 1f).apply {
            interpolator = LinearInterpolator()
            duration = animationDuration
        }

        growAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f).apply {
            duration = animationDuration
            interpolator = LinearInterpolator()
        }
    }

    /**
     * Cluster markers never got the selected pin, so only a place marker is reset; the route
     * button is hidden even when nothing was selected.
     */
    private fun clearSelection() {
        selectedMarker?.apply {
            if (`object` !is Cluster) {
                setMarkerSelected(this, false)
            }
            selectedMarker = null
            places_map_fl.hide()
            hideLoading()
        }
        setRouteButtonVisible(false)
    }

    /**
     * The stroke colour is transparent, so only the purple fill marks the location radius around
     * the custom pin.
     */
    private fun createLocationStyle(): MyLocationStyle {
        return MyLocationStyle().apply {
            myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location_pin))
            myLocationType(0)
            strokeColor(Color.TRANSPARENT)
            strokeWidth(5f)
            radiusFillColor(ContextCompat.getColor(this@PlacesMapActivity, R.color.color_purple_5_opacity))
        }
    }

    /**
     * aMap is assigned here, and every later use of the lateinit field, including the listeners in
     * onCreate, depends on this running first.
     */
    private fun setupMap() {
        places_map_map_view.map.run {
            aMap = this
            this.setMapCustomEnable(true)
            this.isMyLocationEnabled = true
            // The custom map style path comes from presenter.getQuery().
            this.setCustomMapStylePath(presenter.getQuery())


            this.uiSettings.run {
                this.isCompassEnabled = true
                this.isZoomControlsEnabled = false
            }

            locationStyle = createLocationStyle()
            this.myLocationStyle = locationStyle
        }
    }

    /**
     * IO errors show the no-internet message, EVERYTHING_ELSE shows the internal-error message,
     * and any other type shows the error object's own message.
     */
    private fun showError(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> showToast(R.string.text_no_internet)
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    /**
     * Requests a route of the chosen type from currentLocation to the selected marker's position;
     * with no selection nothing is requested.
     */
    private val routeTypeListener = object : RouteSelectionDialog.RouteCallback {
        override fun onRouteSelected(routeType: RouteType) {
            selectedMarker?.let { presenter.requestRoute(routeType, currentLocation, it.position) }
        }
    }

    /**
     * Each route callback removes the previous overlay, draws the first path of the result and
     * zooms to it; an empty paths list makes paths[0] throw IndexOutOfBoundsException.
     */
    override fun onBusRoute(routeType: RouteType, result: BusRouteResult) {
        currentRouteOverlay?.removeFromMap()

        val busObj = result.paths[0] as BusPath
        val start = result.startPos
        val target = result.targetPos
        val overlay = BusRouteOverlay(aMap, busObj, start, target)
        overlay.addToMap()
        overlay.zoomToSpan()
        currentRouteOverlay = overlay
    }

    override fun onDriveRoute(routeType: RouteType, result: DriveRouteResult) {
        currentRouteOverlay?.removeFromMap()

        val busObj = result.paths[0] as DrivePath
        val start = result.startPos
        val target = result.targetPos

        // Node icons are hidden and the colourful line is switched on before addToMap draws the
        // overlay.
        val overlay = DriveRouteOverlay(aMap, busObj, start, target, null)
        overlay.setNodeIconVisibility(false)
        overlay.setColorfulLine(true)
        overlay.addToMap()
        overlay.zoomToSpan()

        currentRouteOverlay = overlay
    }

    override fun onWalkRoute(routeType: RouteType, result: WalkRouteResult) {
        currentRouteOverlay?.removeFromMap()

        val busObj = result.paths[0] as WalkPath
        val start = result.startPos
        val target = result.targetPos

        val overlay = WalkRouteOverlay(baseContext, aMap, busObj, start, target)
        overlay.addToMap()
        overlay.zoomToSpan()
        currentRouteOverlay = overlay
    }


    /**
     * Activity results, including the filter screen's request code 20, are passed on to
     * LocationEnableRequester.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        placesMapInteractor.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        setResult(if (resultOk) RESULT_OK else RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * The MapView must get onCreate with the saved state before setupMap reads its map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_places_map)
        places_map_map_view.onCreate(savedInstanceState)

        setupToolbar()

        selectedPin = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_selected)
        defaultPin = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_default)
        twoItemsHeight = resources.getDimension(R.dimen.map_rv_two_items_height)
        maxRvHeight = resources.getDimension(R.dimen.map_rv_max_height)


        createAnimations()

        routesDialog = RouteSelectionDialog()
        routesDialog.setRouteCallback(routeTypeListener)

        placesMapInteractor = LocationEnableRequester(this, this, this)
        presenter = MapPlacesPresenter(
                MapRepository2(this),
                this,
                this.symerenApplication.locationManager,
                RouteSearch(this)
        )
        placesMapAdapter = PlaceListAdapter(placeClickListener)

        // The !! throws if the divider drawable can't be loaded.
        val divider = ContextCompat.getDrawable(this.getBaseContext(), R.drawable.divider)!!
        val layoutManager = LinearLayoutManager(this.getBaseContext())

        places_map_rv.apply {
            adapter = placesMapAdapter
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            addItemDecoration(DividerDecoration(0, divider))
        }

        // A one-time pre-draw listener reads the root's laid-out height, hands it to the panel and
        // unregisters itself, so this runs on the first draw only.
        places_map_rl_root.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                places_map_fl.setScreenHeight(places_map_rl_root.height.toFloat())
                places_map_rl_root.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })

        places_map_iv_filter.setOnClickListener {
            startActivityForResult<PlacesFilterActivity>(20)
        }

        setupMap()
        places_map_fl.setCallback(frameLayoutCallback)

        // Recenters on the last known fix, or shows a toast while no fix has arrived.
        places_map_fab_location.setOnClickListener {
            if (currentLocation == null) {
                val text = getString(R.string.text_cant_find_position)
                showToast(text)
            } else {
                aMap.animateCamera(CameraUpdateFactory.newLatLng(currentLocation))
            }
        }

        // The route dialog opens only once a location is known, so requestRoute is called with a
        // non-null start when reached this way.
        places_map_fab_route.setOnClickListener {
            if (currentLocation == null) {
                val text = getString(R.string.text_cant_find_position)
                showToast(text)
            } else {
                routesDialog.show(supportFragmentManager, routesDialog.tag)
            }
        }

        // A tap at the selected marker's position is ignored; a cluster zooms, and a place
        // deselects the previous place marker and selects the new one.
        aMap.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                if (marker.position == selectedMarker?.position) {
                    return true
                } else {
                    marker.`object`.let {
                        if (it is Cluster) {
                            zoomToCluster(marker, it)
                        } else if (it is MapPlace) {
                            setRouteButtonVisible(true)

                            selectedMarker?.takeIf { it.`object` !is Cluster }?.apply {
                                setMarkerSelected(this, false)
                            }
                            setMarkerSelected(marker, true)

                            // On a first selection the tapped place becomes the only list item and
                            // the panel is shown collapsed; with an earlier selection the panel is
                            // expanded instead.
                            if (selectedMarker == null) {
                                placesMapAdapter.setItems(listOf(it))
                            }
                            places_map_fl.setExpanded(selectedMarker != null)

                            selectedMarker = marker
                        } else {
                            Logger.log("Click on some strange object $it")
                        }
                    }
                }
                // Returning true tells the map the click is handled, so its default marker
                // behaviour is suppressed.
                return true
            }
        })

        // Tapping empty map clears any selection.
        aMap.setOnMapClickListener(object : AMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng?) {
                clearSelection()
            }
        })

        aMap.setOnCameraChangeListener(cameraChangeListener)
        places_map_place_iv_close.setOnClickListener { clearSelection() }
    }

    /**
     * Location updates are stopped on both destroy and pause.
     */
    override fun onDestroy() {
        super.onDestroy()

        presenter.stopLocation()
        places_map_map_view.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        places_map_map_view.onPause()

        presenter.stopLocation()
        noLocationPermission = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        placesMapInteractor.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The permission is requested again on each resume unless it was denied during the current
     * pause cycle.
     */
    override fun onResume() {
        super.onResume()
        places_map_map_view.onResume()
        if (!noLocationPermission) {
            placesMapInteractor.requestLocationPermission()
        }
    }

    /**
     * The MapView keeps its own state in the same bundle.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        places_map_map_view.onSaveInstanceState(outState)
    }
}
