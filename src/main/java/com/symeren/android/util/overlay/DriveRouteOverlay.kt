package com.symeren.android.util.overlay

import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveStep

/**
 * A driving route: each step of the path as a line, with a node pin for each point passed through (may be null).
 * With the colourful line each step is drawn in a traffic colour from its mean speed, else in one colour.
 */
class DriveRouteOverlay(aMap: AMap,
                        private val path: DrivePath,
                        start: LatLonPoint,
                        end: LatLonPoint,
                        private val throughPoints: List<LatLonPoint>?) : RouteOverlay(aMap, start, end) {

    private var colorfulLine = false

    fun setNodeIconVisibility(visible: Boolean) {
        nodeIconVisible = visible
    }

    fun setColorfulLine(colorful: Boolean) {
        colorfulLine = colorful
    }

    override fun addToMap() {
        path.steps.forEach { addStepLine(it.polyline, if (colorfulLine) trafficColor(it) else DRIVE_COLOR) }
        throughPoints?.forEach { addNodeMarker(it.toLatLng()) }
        addStartAndEndMarker()
    }

    /** Green when the step is driven at 40 km/h or more, yellow from 20 km/h, red below. */
    private fun trafficColor(step: DriveStep): Int {
        val speed = if (step.duration > 0) step.distance / step.duration * 3.6f else Float.MAX_VALUE
        return when {
            speed >= 40 -> Color.parseColor("#3BB35B")
            speed >= 20 -> Color.parseColor("#F2C12E")
            else -> Color.parseColor("#E0413A")
        }
    }

    companion object {
        private val DRIVE_COLOR = Color.parseColor("#3B82F6")
    }
}
