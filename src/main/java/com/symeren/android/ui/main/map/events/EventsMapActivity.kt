/*
 * Shows events on an AMap map as single pins and numbered cluster markers, keeps them in step with
 * the visible area, and draws a bus, drive or walk route from the user's position to a selected
 * event. Each finished camera move sends the visible bounds to the presenter, and
 * onPlacesAndRoutesLoaded compares the returned events and clusters with the markers already
 * drawn, removing stale ones and adding new ones. A marker click either zooms into a cluster,
 * loads a cluster's events at maximum zoom, or highlights an event pin and lists it in the bottom
 * frame events_map_fl. selectedMarker is the state shared by clicks, the list frame, route
 * requests and clearing, and only one route overlay is kept at a time. The presenter gets the
 * location listener once permission is granted, and presenter.stopLocation is called in onPause
 * and onDestroy.
 */
package com.symeren.android.ui.main.map.events

import android.app.Activity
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
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.symeren.android.R
import com.symeren.android.data.MapRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.location.MapRegion as Cluster
import com.symeren.android.model.location.Venue as MapEvent
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.explore.filter.events.EventsFilterActivity
import com.symeren.android.ui.main.map.LocationEnableRequester
import com.symeren.android.ui.main.map.LocationPermissionRequester
import com.symeren.android.ui.main.map.RouteSelectionDialog
import com.symeren.android.ui.main.map.RouteType
import com.symeren.android.ui.widget.MapFrameLayout
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.symerenApplication
import com.symeren.android.util.overlay.BusRouteOverlay
import com.symeren.android.util.overlay.DriveRouteOverlay
import com.symeren.android.util.overlay.RouteOverlay
import com.symeren.android.util.overlay.WalkRouteOverlay
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_events_map.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import com.symeren.android.app.log.Logger

/** Activity that shows all events nearby on map and offers a route plan towards event location */
class EventsMapActivity : BaseActivity(), ToggleCallback, LocationPermissionRequester.LocationCallback,
    LocationEnableRequester.SettingsCallback, MapEventsContract.MapEventsCallback {

    /**
     * Takes searchRoute, searchPlaces and requestRoute calls and answers through this activity's
     * MapEventsCallback methods; it must be built in onCreate before setupMap, which reads
     * presenter.query.
     */
    private lateinit var presenter: MapEventsContract.MapEventsPresenter
    private lateinit var eventsMapAdapter: MapEventAdapter
    /**
     * Built with this activity as all three arguments; permission results and activity results are
     * forwarded to it so it can call back onPermissionGranted, onPermissionDenied or
     * onLocationEnabled.
     */
    private lateinit var mapInteractor: LocationEnableRequester
    /**
     * Assigned in setupMap; touching it earlier throws UninitializedPropertyAccessException, so
     * every map listener is registered after setupMap runs.
     */
    private lateinit var aMap: AMap

    // Saved place with event details being shown
    private var selectedMarker: Marker? = null

    // Set when the location permission was denied
    private var locationPermissionDenied = false

    /**
     * Played on a pin losing selection, shrinking it from 1.3 to 1 scale.
     */
    private lateinit var scaleDownSelectAnimation: ScaleAnimation
    /**
     * Played on a pin gaining selection, growing it from 0.74 to 1 scale.
     */
    private lateinit var scaleUpSelectAnimation: ScaleAnimation

    /**
     * Played on every newly added event or cluster marker, scaling it from 0 to full size.
     */
    private lateinit var growAnimation: ScaleAnimation
    private lateinit var selectedPin: BitmapDescriptor
    private lateinit var defaultPin: BitmapDescriptor

    /**
     * Heights in pixels read from dimension resources in onCreate; selectCluster chooses one of
     * them as the list frame's maximum height.
     */
    private var twoItemsHeight: Float = 0f
    private var maxHeight: Float = 0f

    /**
     * Only the finish event acts, so the presenter is queried once after a pan, zoom or camera
     * animation ends rather than on each intermediate position.
     */
    private val cameraListener = object : AMap.OnCameraChangeListener {
        override fun onCameraChange(position: CameraPosition) {

        }

        override fun onCameraChangeFinish(position: CameraPosition) {
            reportVisibleBounds()
        }
    }
    // Needed for result
    private var dataChanged = false

    /**
     * Only the first location fix centres the camera and applies the location style; later fixes
     * just update userLocation, so the camera is not pulled back after the user pans away.
     */
    private var locationCentered = false

    private lateinit var locationStyle: MyLocationStyle
    private lateinit var routesDialog: RouteSelectionDialog
    /**
     * Holds the route currently drawn so the next route callback can remove it before drawing its
     * own; null until the first route arrives.
     */
    private var currentRouteOverlay: RouteOverlay? = null

    /**
     * Asks for a route from userLocation to the selected marker's position; nothing is requested
     * when no marker is selected.
     */
    private val routeTypeListener = object : RouteSelectionDialog.RouteCallback {
        override fun onRouteSelected(routeType: RouteType) {
            selectedMarker?.let { presenter.requestRoute(routeType, userLocation, it.position) }
        }
    }

    /**
     * Each entry's object holds the MapEvent it shows; the add and remove methods compare these
     * objects with the server lists by equality.
     */
    private val eventMarkers: MutableList<Marker> = ArrayList()
    private val clusterMarkers: MutableList<Marker> = ArrayList()


    /**
     * Drops the current selection, hiding the route button and the list frame, before reporting
     * the error.
     */
    override fun onLoadError(errorObject: ErrorObject) {
        setRouteButtonVisible(false)
        events_map_fl.hide()
        selectedMarker = null
        showErrorMessage(errorObject)
    }

    /**
     * The flag stops onResume from checking location again until onPause clears it.
     */
    override fun onPermissionDenied() {
        locationPermissionDenied = true
        showToast(R.string.text_no_location_permission)
    }


    override fun isVersionWarningShown(errorObject: ErrorObject) {
        showErrorMessage(errorObject)
    }

    override fun showLoading() {
        showToast(R.string.text_cannot_calculate_route)
    }

    override fun hideLoading() {
        events_map_place_progress.visibility = View.VISIBLE
        events_map_progress_bg_view.visibility = View.VISIBLE
    }

    override fun onComplete() {
        events_map_place_progress.visibility = View.GONE
        events_map_progress_bg_view.visibility = View.GONE
    }


    /**
     * Draws only the first returned path, after removing any earlier overlay, and zooms the camera
     * to fit the route.
     */
    override fun onBusRoute(routeType: RouteType, result: BusRouteResult) {
        currentRouteOverlay?.removeFromMap()

        val busRouteOverlay = BusRouteOverlay(
            aMap, result.paths[0],
            result.startPos, result.targetPos
        )
        busRouteOverlay.addToMap()
        busRouteOverlay.zoomToSpan()
        currentRouteOverlay = busRouteOverlay

    }

    /**
     * Same replacement steps as onBusRoute; node icons are hidden and the line is drawn in several
     * colours.
     */
    override fun onDriveRoute(routeType: RouteType, result: DriveRouteResult) {
        currentRouteOverlay?.removeFromMap()
        val driveRouteOverlay: DriveRouteOverlay = DriveRouteOverlay(
            aMap, result.paths[0],
            result.startPos, result.targetPos, null
        )
        driveRouteOverlay.setNodeIconVisibility(false)
        driveRouteOverlay.setColorfulLine(true)
        driveRouteOverlay.addToMap()
        driveRouteOverlay.zoomToSpan()
        currentRouteOverlay = driveRouteOverlay
    }

    /**
     * Same replacement steps as the other route callbacks, using the first walking path.
     */
    override fun onWalkRoute(routeType: RouteType, result: WalkRouteResult) {
        currentRouteOverlay?.removeFromMap()
        val walkRouteOverlay = WalkRouteOverlay(
            baseContext, aMap, result.paths[0],
            result.startPos,
            result.targetPos
        )
        walkRouteOverlay.addToMap()
        walkRouteOverlay.zoomToSpan()
        currentRouteOverlay = walkRouteOverlay

    }

    /**
     * Fills the list that selectCluster emptied before it called presenter.searchPlaces.
     */
    override fun onPlacesLoaded(listOfEvents: List<MapEvent>) {
        // Show the route button and list the loaded events
        setRouteButtonVisible(true)
        eventsMapAdapter.setEvents(listOfEvents)
    }

    /**
     * Markers whose data is still in the new lists stay untouched, so they do not replay the grow
     * animation and selectedMarker keeps pointing at a live marker.
     */
    override fun onPlacesAndRoutesLoaded(listOfEvents: List<MapEvent>, listOfClusters: List<Cluster>) {
        // Remove those markers which are not present in loaded places list
        removeStaleEventMarkers(listOfEvents)

        // Add new markers collapsed, but expand those that should not be collapsed
        addEventMarkers(listOfEvents)

        // remove old
        removeStaleClusterMarkers(listOfClusters)

        // Add new if needed
        addClusterMarkers(listOfClusters)
    }

    /**
     * While toggled, the map is dimmed and the route and location buttons are hidden; untoggling
     * reverses all three.
     */
    override fun onToggled(isToggled: Boolean) {
        events_map_view_dim.setEnabledAnimated(isToggled)
        setRouteButtonVisible(!isToggled)
        events_map_fab_location.setEnabledAnimated(!isToggled)

    }

    /**
     * Opens the details screen, passing the event id under the extra key "id".
     */
    private val eventClickListener = object : MapEventAdapter.EventClickListener {
        override fun onEventClick(id: Int) {
            startActivity<EventDetailsActivity>("id" to id)
        }
    }

    /**
     * When the frame's expansion changes, a selected cluster is handled by selectCluster again
     * (reloading its events at maximum zoom, otherwise zooming in), and a selected event is listed
     * alone with the frame set to the reported state.
     */
    private val frameCallback = object : MapFrameLayout.ExpandListener {
        override fun onExpandedChanged(fullyExpanded: Boolean) {
            selectedMarker?.run {
                val data = this.`object`
                if (data is Cluster) {
                    selectCluster(this, data)

                } else if (data is MapEvent) {
                    eventsMapAdapter.setEvents(listOf(data))
                    events_map_fl.setExpanded(fullyExpanded)
                }
            }
        }
    }

    /** Set marker into two types of pin. One is the selected, one is the default*/
    private fun setMarkerPin(marker: Marker?, isSelected: Boolean) {
        // A null marker is skipped both here and below; the icon is swapped first, then the
        // matching scale animation plays.
        marker?.run { if (isSelected) {
            setIcon(selectedPin)
        } else {
            setIcon(defaultPin)
        }
        }

        val animation =
                if (isSelected) {
                    scaleUpSelectAnimation
                } else {
                    scaleDownSelectAnimation
                }
        marker?.run {
            marker.setAnimation(animation)
            marker.startAnimation()
        }

    }

    /** Click on the cluster method. If the level of zoom is lower than maximum then we zoom in to see more details.
     * Otherwise the events of the cluster are requested
     * @param marker Clicked cluster
     * @param region Cluster's details */
    private fun selectCluster(marker: Marker, region: Cluster) {
        // Compares the current zoom to the map's maximum. At maximum, a region whose zoomLevel is
        // 2 limits the frame to twoItemsHeight and any other value to maxHeight, the list is
        // emptied and collapsed, and its events are requested by region.prefix with the current
        // filter. Below maximum, the camera is animated to bounds built from the region's edges
        // with zero padding, selectedMarker is left as it was, and the finished camera move
        // reloads markers through cameraListener.
        if (aMap.cameraPosition.zoom == aMap.maxZoomLevel) {
            events_map_fl.setMaxHeight(
                    when (region.zoomLevel) {
                        2 -> twoItemsHeight
                        else -> maxHeight
                    })
            eventsMapAdapter.setEvents(ArrayList())
            events_map_fl.setExpanded(false)
            presenter.searchPlaces(region.prefix, presenter.filter)
            selectedMarker = marker

        } else {
            val latLngBounds = LatLngBounds(LatLng(region.east, region.west), LatLng(region.north, region.south))
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0))
        }
    }

    /**
     * Duration in milliseconds shared by the three marker animations.
     */
    private val animationDuration = 100L
    /**
     * Passed to the presenter in onPermissionGranted; on every fix it stores the position that the
     * route dialog and the location button use.
     */
    private val locationListener: AMapLocationListener = AMapLocationListener { location: AMapLocation ->
        val latlng = LatLng(location.latitude, location.longitude)
        if (!locationCentered) {
            locationCentered = true
            aMap.myLocationStyle = locationStyle
            aMap.animateCamera(CameraUpdateFactory.newLatLng(latlng))
        }
        userLocation = latlng
    }


    /**
     * Null until the first location fix; both buttons show a "can't find position" toast while it
     * is null.
     */
    private var userLocation: LatLng? = null

    /**
     * Location updates only start after permission is granted, by handing the listener to the
     * presenter.
     */
    override fun onPermissionGranted() {
        presenter.setLocationListener(locationListener)
    }

    /**
     * Compares the wanted state with the button's current visibility, so calling with true while
     * it is already VISIBLE does nothing and no animation replays.
     */
    private fun setRouteButtonVisible(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        if (events_map_fab_route.visibility != visibility) {
            events_map_fab_route.setEnabledAnimated(isVisible)
        }
    }

    /** Shows Toast with an error message */
    private fun showErrorMessage(errorObject: ErrorObject) {
        // IO errors map to the no-internet text and EVERYTHING_ELSE to the internal-error text;
        // any other type shows the error's own message and returns early, so only one toast
        // appears.
        val message = when(errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> R.string.text_no_internet
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> R.string.text_internal_error
            else -> { showToast(errorObject.message); return }
        }
        showToast(message)
    }

    /** Removes out of view bounds markers from map
     * @param list List of all recent events */
    private fun removeStaleEventMarkers(list: List<MapEvent>) {
        // filterNot builds a separate list, so removing entries from eventMarkers inside forEach
        // does not change the list being iterated; the cast relies on addEventMarkers storing a
        // MapEvent in each marker.
        eventMarkers
                .filterNot { list.contains(it.`object` as MapEvent) }
                .forEach {
                    it.remove()
                    eventMarkers.remove(it)
                }
    }


    /** Adds markers for new places
     * @param list List of all events from server
     */
    private fun addEventMarkers(list: List<MapEvent>) {
        // Find which ids are missing and add them
       list.filter { event -> event !in eventMarkers.map { it.`object` as MapEvent } }
                .forEach {
                    // Set default or selected icon for the marker
                    val updatedMarker: Marker
                    // If the selected marker sits at this event's position, the new marker gets
                    // the selected pin and replaces selectedMarker, so the highlight carries over
                    // to the redrawn marker.
                    if (selectedMarker?.position == LatLng(it.longitude, it.latitude)) {
                        updatedMarker = aMap.addMarker(MarkerOptions().position(LatLng(it.longitude, it.latitude)).icon(selectedPin))
                        updatedMarker.`object` = it
                        selectedMarker = updatedMarker
                    } else {
                        updatedMarker = aMap.addMarker(MarkerOptions().position(LatLng(it.longitude, it.latitude)).icon(defaultPin))
                        updatedMarker.`object` = it
                    }
                    // Set some animation for new markers
                updatedMarker.setAnimation(growAnimation)
                updatedMarker.startAnimation()
                    // Recording the marker here makes the next update see this event as already
                    // drawn.
                    eventMarkers.add(updatedMarker)

                }
    }

    /** Removes out of view bounds clusters from map
     * @param list List of all recent clusters from server
     */
    private fun removeStaleClusterMarkers(list: List<Cluster>) {
        // Same approach as removeStaleEventMarkers: iterates a filtered copy and relies on each
        // marker's object being a Cluster.
        clusterMarkers
                .filterNot { list.contains(it.`object` as Cluster) }
                .forEach {
                    it.remove()
                    clusterMarkers.remove(it)
                }
    }

    /** Adds clusters on map if they did not exist there before
     * @param list List of all clusters from server
     */
    private fun addClusterMarkers(list: List<Cluster>) {
        list.filter { event -> event !in clusterMarkers.map { it.`object` as Cluster } }
                .forEach {
                    // Each cluster icon is a view inflated from a layout and turned into a bitmap;
                    // its text is zoomLevel, or the "many" string above 99, so 42 shows "42" and
                    // 100 shows the string.
                    val clusterView = layoutInflater.inflate(R.layout.layout_cluster, null)
                    val tvCluster: TypefaceTextView = clusterView.findViewById(R.id.cluster_tv)
                    tvCluster.text =
                        if (it.zoomLevel > 99) getString(R.string.text_many_clusters)
                        else it.zoomLevel.toString()
                    // Cluster markers are placed at latitude then longitude, and their object
                    // holds the Cluster so clicks and later comparisons can read it.
                    val updatedMarker: Marker = aMap.addMarker(MarkerOptions().position(LatLng(it.latitude, it.longitude)).icon(BitmapDescriptorFactory.fromView(clusterView)))
                    updatedMarker.`object` = it
                    updatedMarker.setAnimation(growAnimation)
                    updatedMarker.startAnimation()
                    clusterMarkers.add(updatedMarker)
                }
    }

    /** Clear highlighted marker or cluster */
    private fun clearSelectionState() {
        // An event pin goes back to the default icon, while a cluster marker keeps its inflated
        // icon; in both cases the selection is dropped, the frame hidden and the progress views
        // hidden through onComplete.
        selectedMarker?.run {
            if (`object` !is Cluster) {
                setMarkerPin(this, false)
            }
            selectedMarker = null
            events_map_fl.hide()
            onComplete()
        }
        // Runs even when nothing was selected, so a map tap always hides the route button.
        setRouteButtonVisible(false)
    }

     /**
      * The toolbar back arrow sets the same result as onBackPressed before finishing.
      */
     private fun setupToolbar() {
        setSupportActionBar(events_map_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // set custom navigation icon and actions
        events_map_toolbar.setNavigationIcon(R.drawable.ic_back)
        events_map_toolbar.setNavigationOnClickListener {
            setResult(if (dataChanged) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Must run before any marker is added, since setMarkerPin and both add methods use these
     * lateinit animations.
     */
    private fun createAnimations() {
        scaleDownSelectAnimation = ScaleAnimation(1.3F, 1F, 1.3F, 1F)
        scaleDownSelectAnimation.interpolator = LinearInterpolator()
        scaleDownSelectAnimation.duration = animationDuration

        scaleUpSelectAnimation = ScaleAnimation(0.74F, 1F, 0.74F, 1F)
        scaleUpSelectAnimation.interpolator = LinearInterpolator()
        scaleUpSelectAnimation.duration = animationDuration

        growAnimation = ScaleAnimation(0F, 1F, 0F, 1F)
        growAnimation.duration = animationDuration
        growAnimation.interpolator = LinearInterpolator()
    }

    /**
     * Needs presenter, which supplies the style path, and sets aMap, which every later map call
     * depends on.
     */
    private fun setupMap() {
        val mapView = events_map_map_view
        aMap = mapView.map
        aMap.isMapCustomEnable = true // enable custom Map Style
        aMap.isMyLocationEnabled = true // enable my-location layer
        aMap.setCustomMapStylePath(presenter.query) // enable custom style
        val mapSettings = aMap.uiSettings
        mapSettings.isCompassEnabled = true
        mapSettings.isZoomControlsEnabled = false

        locationStyle = createLocationStyle()
        aMap.myLocationStyle = locationStyle
    }

    /**
     * Uses a custom pin with a transparent outline and a purple, partly transparent accuracy fill.
     */
    private fun createLocationStyle(): MyLocationStyle {
        return MyLocationStyle()
                .myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location_pin))
                .myLocationType(0)
                .strokeColor(Color.TRANSPARENT)
                .strokeWidth(5F)
                .radiusFillColor(ContextCompat.getColor(this, R.color.color_purple_5_opacity))
    }

    /**
     * Sends the southwest and northeast corners of the visible region, with the presenter's
     * current filter, to presenter.searchRoute.
     */
    private fun reportVisibleBounds(){
        val projection = aMap.projection
        val bounds = projection.visibleRegion.latLngBounds
        presenter.searchRoute(bounds.southwest, bounds.northeast, presenter.filter)
    }

    /**
     * Forwarding lets mapInteractor handle the result of the location settings screen it opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mapInteractor.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * RESULT_OK is returned only after onLocationEnabled has set dataChanged.
     */
    override fun onBackPressed() {
        // Report whether the data changed
        if (dataChanged)
            setResult(Activity.RESULT_OK)
        else setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Steps run in a fixed order: the map view gets onCreate before any map use, the presenter
     * exists before setupMap reads it, and map listeners are set only after setupMap assigns aMap.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events_map)

        events_map_map_view.onCreate(savedInstanceState)

        // 2. Set up the toolbar
        setupToolbar()

        // 3. Init anims and assets
        selectedPin = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_selected)
        defaultPin = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_default)

        twoItemsHeight = resources.getDimension(R.dimen.map_rv_two_items_height)
        maxHeight = resources.getDimension(R.dimen.map_rv_max_height)


        createAnimations()

        // 5. Init the dialog
        routesDialog = RouteSelectionDialog()
        routesDialog.setRouteCallback(routeTypeListener)

        // 6. Init the centering stuff
        mapInteractor = LocationEnableRequester(this, this, this)

        // 7. Set up recycler view
        presenter = EventsPresenter(
                MapRepository(this),
                this,
                symerenApplication.locationManager,
                RouteSearch(this))
        eventsMapAdapter = MapEventAdapter(eventClickListener)
        events_map_rv.adapter = eventsMapAdapter
        events_map_rv.setHasFixedSize(true)
        events_map_rv.layoutManager = LinearLayoutManager(baseContext)

        val divider = ContextCompat.getDrawable(baseContext, R.drawable.divider)!!
        events_map_rv.addItemDecoration(DividerDecoration(0, divider))

        // Runs once, before the first draw: it passes the root's measured height to the frame,
        // removes itself so later frames skip it, and returns true so drawing goes ahead.
        events_map_rl_root.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                events_map_fl.setScreenHeight(events_map_rl_root.height.toFloat())
                events_map_rl_root.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })

        // Init the map
        setupMap()
        events_map_fl.setCallback(frameCallback)

        // 9. Location FAB
        events_map_fab_location.setOnClickListener {
            // Centres the camera on the last known position if there is one.
            userLocation?.run { aMap.animateCamera(CameraUpdateFactory.newLatLng(this)) }
                    ?: showToast(getString(R.string.text_cant_find_position))
        }

        // 10. Set up route FAB and its dialog
        events_map_fab_route.setOnClickListener {
            // Show dialog to choose between driving, bus and other kind of routes
            userLocation?.run{routesDialog.show(supportFragmentManager, routesDialog.tag)}
                    ?: showToast(getString(R.string.text_cant_find_position))
        }

        // 11. Map listeners
        aMap.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            // Returning true in every branch consumes the click, so the map's default marker
            // handling does not run; clicking the already selected position does nothing else.
            override fun onMarkerClick(incomingMarker: Marker): Boolean {
                // If it's the same marker then nothing to do
                if (incomingMarker.position == selectedMarker?.position) {
                    return true
                }
                val data = incomingMarker.`object`
                // A cluster: zoom in or request its events
                if (data is Cluster) {
                    selectCluster(incomingMarker, data)

                } else if (data is MapEvent) {
                    // Show the route button for the selected event
                    setRouteButtonVisible(true)

                    // Collapse old marker; a cluster marker keeps its icon
                    selectedMarker?.takeIf { it.`object` !is Cluster }?.run { setMarkerPin(this, false) }

                    setMarkerPin(incomingMarker, true)
                    // With nothing selected before, the list shows this event and the frame is
                    // left collapsed; switching from another selection sets the frame expanded
                    // instead.
                    if (selectedMarker == null){
                        eventsMapAdapter.setEvents(listOf(data))
                    }
                    events_map_fl.setExpanded(selectedMarker != null)
                    selectedMarker = incomingMarker
                } else {
                    // Markers carry only MapEvent or Cluster objects in this activity, so this
                    // branch only logs.
                    Logger.log("Click on some strange object $data")
                }
                return true
            }
        })

        // Filter click listener so we can see another activity with events filter
        events_map_iv_filter.setOnClickListener {
            // Opens the filter screen for a result; the result passes through onActivityResult to
            // mapInteractor.
            startActivityForResult<EventsFilterActivity>(20)
        }


        // Tapping empty map clears any selection.
        aMap.setOnMapClickListener {
            clearSelectionState()
        }

        aMap.setOnCameraChangeListener(cameraListener)

        // Close button on the place info fragment
        events_map_place_iv_close.setOnClickListener {
            clearSelectionState()
        }

    }

    /**
     * Location updates are stopped before the map view is destroyed, and the map view gets each
     * lifecycle call as the AMap MapView needs.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.stopLocation()
        events_map_map_view.onDestroy()
    }

    /**
     * Clearing the flag makes the next onResume check location again, even after an earlier
     * denial.
     */
    override fun onPause() {
        super.onPause()
        events_map_map_view.onPause()
        presenter.stopLocation()
        // Set false to check again that event location is enabled
        locationPermissionDenied = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mapInteractor.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Resumes the map view, then checks location unless permission was denied during this resumed
     * period.
     */
    override fun onResume() {
        super.onResume()
        events_map_map_view.onResume()
        // Check location again unless the permission was denied
        if (!locationPermissionDenied)

            mapInteractor.checkLocationEnabled()
    }

    /**
     * Lets the map view keep its own state together with the activity's.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        events_map_map_view.onSaveInstanceState(outState)
    }

    /**
     * Marks data as changed for the activity result and loads markers for the area now on screen.
     */
    override fun onLocationEnabled() {
        dataChanged = true
        reportVisibleBounds()

    }


}
