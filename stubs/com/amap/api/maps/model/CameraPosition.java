// Stand-in for AMap's CameraPosition (com.amap.api.maps.model): where the map looks (its centre) and its zoom
// level. The AMap map renderer (native code) can't run here, so the map is a plain stand-in; see ../MapView.
package com.amap.api.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "target: " + target + " zoom: " + zoom;
    }
}
