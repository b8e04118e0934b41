// Stand-in for AMap's Polyline (com.amap.api.maps.model): a line drawn on the map. The AMap map renderer (native
// code) can't run here, so the map is a plain stand-in that draws its lines itself; see ../MapView.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final Runnable onRemove;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by AMap.addPolyline; onRemove takes it off the map. */
    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        onRemove.run();
    }
}
