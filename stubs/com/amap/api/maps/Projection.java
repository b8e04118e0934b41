// Stand-in for AMap's Projection (com.amap.api.maps): turns map points into the view's pixels and back. The AMap map
// renderer (native code) can't run here; this stand-in uses the Web Mercator projection (a world 256 px wide at
// zoom 0, twice as wide at each zoom level up), centred on the camera target in the middle of the view.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public final class Projection {

    static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** Longitude as a fraction of the world's width, from its west edge. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, from its north edge. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng point) {
        double size = worldSize(camera.zoom);
        return new Point(
                (int) Math.round((x(point.longitude) - x(camera.target.longitude)) * size + width / 2.0),
                (int) Math.round((y(point.latitude) - y(camera.target.latitude)) * size + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(camera.zoom);
        return new LatLng(latitude(y(camera.target.latitude) + (point.y - height / 2.0) / size),
                longitude(x(camera.target.longitude) + (point.x - width / 2.0) / size));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
