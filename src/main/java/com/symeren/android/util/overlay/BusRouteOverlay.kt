package com.symeren.android.util.overlay

import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusPath

/**
 * A bus route: each bus ride of each step of the path as a line.
 */
class BusRouteOverlay(aMap: AMap,
                      private val path: BusPath,
                      start: LatLonPoint,
                      end: LatLonPoint) : RouteOverlay(aMap, start, end) {

    override fun addToMap() {
        path.steps.forEach { step -> step.busLines.forEach { addStepLine(it.polyline, BUS_COLOR) } }
        addStartAndEndMarker()
    }

    companion object {
        private val BUS_COLOR = Color.parseColor("#2F7DE1")
    }
}
