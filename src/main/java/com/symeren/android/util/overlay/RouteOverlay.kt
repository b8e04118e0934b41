package com.symeren.android.util.overlay

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.symeren.android.R

/**
 * A route drawn on the map: a line for each step, a pin at its start and end, and a node pin where each step
 * begins. addToMap draws it, zoomToSpan fits the camera to it, removeFromMap takes it off again.
 */
abstract class RouteOverlay(protected val aMap: AMap, start: LatLonPoint, end: LatLonPoint) {

    private val startPoint = start.toLatLng()
    private val endPoint = end.toLatLng()
    private val markers: MutableList<Marker> = ArrayList()
    private val polylines: MutableList<Polyline> = ArrayList()

    protected var nodeIconVisible = true

    abstract fun addToMap()

    protected fun addStartAndEndMarker() {
        markers.add(aMap.addMarker(MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_route_start))))
        markers.add(aMap.addMarker(MarkerOptions().position(endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_route_end))))
    }

    /** A step's line; its first point gets a node pin unless node icons are hidden. */
    protected fun addStepLine(points: List<LatLonPoint>, color: Int) {
        if (points.isEmpty()) {
            return
        }
        val line = points.map { it.toLatLng() }
        polylines.add(aMap.addPolyline(PolylineOptions().addAll(line).color(color).width(LINE_WIDTH)))
        if (nodeIconVisible) {
            addNodeMarker(line[0])
        }
    }

    protected fun addNodeMarker(point: LatLng) {
        markers.add(aMap.addMarker(MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_route_node))))
    }

    fun removeFromMap() {
        markers.forEach { it.remove() }
        markers.clear()
        polylines.forEach { it.remove() }
        polylines.clear()
    }

    fun zoomToSpan() {
        val builder = LatLngBounds.Builder().include(startPoint).include(endPoint)
        polylines.forEach { line -> line.points.forEach { builder.include(it) } }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING))
    }

    protected fun LatLonPoint.toLatLng() = LatLng(latitude, longitude)

    companion object {
        private const val LINE_WIDTH = 18f
        private const val SPAN_PADDING = 100
    }
}
