// Stand-in for AMap's WalkStep (com.amap.api.services.route): one step of a walk: the line it follows, its length in metres and its time in seconds.
// The AMap route service can't be reached here; see RouteSearch.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep {

    private final List<LatLonPoint> polyline;
    private final float distance;
    private final float duration;

    WalkStep(List<LatLonPoint> polyline, float distance, float duration) {
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public float getDistance() {
        return distance;
    }

    public float getDuration() {
        return duration;
    }
}
