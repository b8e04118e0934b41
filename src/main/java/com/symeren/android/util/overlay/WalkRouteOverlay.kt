package com.symeren.android.util.overlay

import android.content.Context
import android.support.v4.content.ContextCompat
import com.amap.api.maps.AMap
import com.amap.api.services.core.LatLonPoint
import com.symeren.android.R
import com.amap.api.services.route.WalkPath

/**
 * A walking route: each step of the path as a line in the app's colour.
 */
class WalkRouteOverlay(private val context: Context,
                       aMap: AMap,
                       private val path: WalkPath,
                       start: LatLonPoint,
                       end: LatLonPoint) : RouteOverlay(aMap, start, end) {

    override fun addToMap() {
        val color = ContextCompat.getColor(context, R.color.color_purple)
        path.steps.forEach { addStepLine(it.polyline, color) }
        addStartAndEndMarker()
    }
}
