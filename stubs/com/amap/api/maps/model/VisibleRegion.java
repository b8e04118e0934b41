// Stand-in for AMap's VisibleRegion (com.amap.api.maps.model): the part of the map the view shows. The AMap map
// renderer (native code) can't run here, so the map is a plain stand-in; see ../MapView.
package com.amap.api.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
