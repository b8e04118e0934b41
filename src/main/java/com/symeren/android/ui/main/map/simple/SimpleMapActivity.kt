/*
 * Shows one destination on an AMap map, grows a pin there once the map loads, tracks the user's
 * position and draws a walking, driving or bus route to the destination. onCreate reads the title
 * and destination from the intent, builds the presenter, permission requester and route dialog,
 * and wires the listeners. The lifecycle overrides forward to the map view, start location updates
 * once permission is granted and stop them on pause. Each location fix lands in currentLatLng,
 * which both floating buttons check before acting. Picking a route type in the dialog sends
 * currentLatLng and destinationLatLng to the presenter, which answers through the
 * SimpleRouteCallback overrides; each of these replaces the route drawn before.
 */
package com.symeren.android.ui.main.map.simple

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.animation.LinearInterpolator
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.ScaleAnimation
import com.amap.api.services.route.BusPath
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkPath
import com.amap.api.services.route.WalkRouteResult
import com.symeren.android.R
import com.symeren.android.data.CustomMapProvider
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.main.map.LocationPermissionRequester
import com.symeren.android.ui.main.map.LocationPermissionRequester.LocationCallback
import com.symeren.android.ui.main.map.RouteSelectionDialog
import com.symeren.android.ui.main.map.RouteType
import com.symeren.android.ui.main.map.simple.SimpleMapContract.SimpleMapPresenter
import com.symeren.android.ui.main.map.simple.SimpleMapContract.SimpleRouteCallback
import com.symeren.android.util.showToast
import com.symeren.android.util.symerenApplication
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.overlay.BusRouteOverlay
import com.symeren.android.util.overlay.DriveRouteOverlay
import com.symeren.android.util.overlay.RouteOverlay
import com.symeren.android.util.overlay.WalkRouteOverlay
import kotlinx.android.synthetic.main.activity_simple_map.*
import org.jetbrains.anko.onClick

class SimpleMapActivity : BaseActivity(), ToggleCallback, LocationCallback,
        SimpleRouteCallback {
    private lateinit var presenter: SimpleMapPresenter
    private lateinit var locationInteractor: LocationPermissionRequester
    private lateinit var aMap: AMap
    /**
     * Null until the first location fix arrives, then always holds the latest fix.
     */
    private var currentLatLng: LatLng? = null
    private lateinit var growAnimation: ScaleAnimation
    /**
     * Set by onPermissionDenied and cleared in onPause, so it only suppresses the permission
     * request in the onResume that directly follows a denial.
     */
    private var locationPermissionDenied: Boolean = false
    private lateinit var destinationLatLng: LatLng
    private lateinit var routesDialog: RouteSelectionDialog
    /**
     * The route currently drawn, or null before the first route. Every route callback removes it
     * before drawing, so at most one route is on the map.
     */
    private var routeOverlay: RouteOverlay? = null

    /**
     * Length in milliseconds of the destination pin's grow animation.
     */
    private var animationDuration = 100L

    private val routeCallback = object : RouteSelectionDialog.RouteCallback {
        override fun onRouteSelected(routeType: RouteType) {
            // currentLatLng is non-null when the dialog was opened by the route button, because
            // that button checks it first; the presenter dereferences both points.
            presenter.requestRoute(routeType, currentLatLng, destinationLatLng)
        }
    }

    private val locationListener = object : AMapLocationListener {

        // Only records the fix; moving the camera to it is left to the location button.
        override fun onLocationChanged(location: AMapLocation) {
            val latitude = location.latitude
            val longitude = location.longitude
            val mLatLng = LatLng(latitude, longitude)
            currentLatLng = mLatLng
        }
    }

    private fun setToolbarTitle(title: String) {
        setSupportActionBar(simple_map_toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)

        simple_map_toolbar.setNavigationIcon(R.drawable.ic_back)
        simple_map_toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        simple_map_toolbar_tv_title.text = title
    }

    /**
     * Applies the custom style from the path the presenter returns, turns on the my-location layer
     * and compass, and hides the zoom buttons. It reads from the presenter, so it must run after
     * the presenter is built in onCreate.
     */
    private fun initMap() {
        aMap = simple_map_map_view.map
        aMap.setMapCustomEnable(true)
        aMap.isMyLocationEnabled = true
        aMap.setCustomMapStylePath(presenter.getQuery())

        aMap.uiSettings.apply {
            isCompassEnabled = true
            isZoomControlsEnabled = false
        }

        setupLocationStyle()
    }

    private fun setupLocationStyle() {
        val myLocationStyle = MyLocationStyle()

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location_pin))
        myLocationStyle.myLocationType(0)

        // 设置圆形的边框颜色
        myLocationStyle.strokeColor(Color.TRANSPARENT)

        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(5F)

        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(ContextCompat.getColor(this, R.color.color_purple_5_opacity))

        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle)
    }

    override fun onToggled(on: Boolean) {
        simple_map_view_dim.setEnabledAnimated(on)
    }

    /**
     * Location updates only start after permission is granted, and each update goes to
     * locationListener.
     */
    override fun onPermissionGranted() {
        presenter.setLocationListener(locationListener)
    }

    override fun onPermissionDenied() {
        locationPermissionDenied = true
        showToast(R.string.text_no_location_permission)
    }

    override fun onRouteError() {
        showToast(R.string.text_cannot_calculate_route)
    }

    /**
     * The presenter calls this only when paths is non-empty, so paths[0] exists. The first path is
     * drawn and the camera zooms to fit it.
     */
    override fun onBusRoute(routeType: RouteType, result: BusRouteResult) {
        routeOverlay?.removeFromMap()
        val path = result.paths[0] as BusPath
        val busRouteOverlay = BusRouteOverlay(aMap, path,
                result.startPos,
                result.targetPos)
        busRouteOverlay.addToMap()
        busRouteOverlay.zoomToSpan()

        routeOverlay = busRouteOverlay
    }

    override fun onDriveRoute(routeType: RouteType, result: DriveRouteResult) {
        routeOverlay?.removeFromMap()
        val drivingRouteOverlay: DriveRouteOverlay
        val drivePath = result.paths[0]
        drivingRouteOverlay = DriveRouteOverlay(aMap, drivePath,
                result.startPos, result.targetPos, null)
        // Hides the per-step node icons and draws the line in several colours.
        drivingRouteOverlay.setNodeIconVisibility(false)
        drivingRouteOverlay.setColorfulLine(true)
        drivingRouteOverlay.addToMap()
        drivingRouteOverlay.zoomToSpan()

        routeOverlay = drivingRouteOverlay
    }

    override fun onWalkRoute(routeType: RouteType, result: WalkRouteResult) {
        routeOverlay?.removeFromMap()
        val walkRouteOverlay: WalkRouteOverlay
        val walkPath = result.paths[0] as WalkPath

        // Unlike the bus and drive overlays, the walk overlay also takes a Context.
        walkRouteOverlay = WalkRouteOverlay(baseContext, aMap, walkPath,
                result.startPos,
                result.targetPos)
        walkRouteOverlay.addToMap()
        walkRouteOverlay.zoomToSpan()

        routeOverlay = walkRouteOverlay
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_map)
        // The map view needs its onCreate with the saved state before its map is used, and the
        // later lifecycle overrides forward to it in the same way.
        simple_map_map_view.onCreate(savedInstanceState)

        // Receive data passed from some activities by intent
        val title: String = intent.getStringExtra("title")
        // This throws if the "latLng" extra is missing or is not a LatLng.
        destinationLatLng = intent.getParcelableExtra("latLng") as LatLng

        // Dialog fragment
        routesDialog = RouteSelectionDialog()
        // Set map route dialog callback
        routesDialog.setRouteCallback(routeCallback)

        // The activity passes itself as the SimpleRouteCallback, so route results and errors come
        // back to its overrides.
        presenter = SimpleMapPresenterImpl(CustomMapProvider(this), this,
                symerenApplication.locationManager, RouteSearch(this))

        locationInteractor = LocationPermissionRequester(this, this)

        // 初始化地图控制器对象
        aMap = simple_map_map_view.map

        // 创建一个 ScaleAnimation 对象
        growAnimation = ScaleAnimation(0f, 1f, 0f, 1f).apply {
            setDuration(animationDuration)
            setInterpolator(LinearInterpolator())
        }

        // The pin is added only after the map has loaded. It scales from 0 to full size over
        // animationDuration, then the camera animates to the destination at zoom 12.
        aMap.setOnMapLoadedListener {
            val pinMarker = aMap.addMarker(MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_selected))
                    .position(destinationLatLng)).apply {
                setAnimation(growAnimation)
                startAnimation()
            }

            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destinationLatLng, 12f))
        }

        // Marker click listener
        aMap.setOnMarkerClickListener({
            // Returning true marks the click as handled, so the map's default marker handling does
            // not run.
            true
        })

        // Tab on floating action button
        simple_map_fab_location.onClick {
            // The property is copied to a local val so the null check can smart-cast it, because a
            // mutable property cannot be smart-cast.
            val location = currentLatLng
            if (location == null) {
                showToast(getString(R.string.text_cant_find_position))
            } else {
                aMap.animateCamera(CameraUpdateFactory.newLatLng(location))
            }
        }

        // Tab on floating action button
        simple_map_fab_route.onClick {
            val location = currentLatLng
            if (location == null) {
                showToast(getString(R.string.text_cant_find_position))
            } else {
                // Reached only with a known position, so the route the user picks always has a
                // start point.
                routesDialog.show(supportFragmentManager, routesDialog.tag)
            }
        }

        // initMap comes after the presenter is constructed because it calls presenter.getQuery().
        setToolbarTitle(title)
        initMap()
    }

    override fun onDestroy() {
        super.onDestroy()
        simple_map_map_view.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        simple_map_map_view.onPause()
        // presenter.onStart stops location updates. They start again on resume, through the
        // permission request and then onPermissionGranted.
        presenter.onStart()
        // Clearing the flag here means a later pause and resume asks for the permission again.
        locationPermissionDenied = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the requester can turn the result into onPermissionGranted or
        // onPermissionDenied.
        locationInteractor.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        simple_map_map_view.onResume()

        // Don't ask for the location permission again right after the user denied it.
        if (!locationPermissionDenied) {
            locationInteractor.requestLocationPermission()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        simple_map_map_view.onSaveInstanceState(outState)
    }
}
