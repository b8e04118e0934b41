// Stand-in for AMap's Path (com.amap.api.services.route): one way from the start to the end: its length in metres and its time in seconds.
// The AMap route service can't be reached here; see RouteSearch.
package com.amap.api.services.route;

public class Path {

    private final float distance;
    private final long duration;

    Path(float distance, long duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }
}
