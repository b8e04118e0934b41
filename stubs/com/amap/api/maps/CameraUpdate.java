// Stand-in for AMap's CameraUpdate (com.amap.api.maps): a move of the map's camera, made by CameraUpdateFactory.
// The AMap map renderer (native code) can't run here, so the map is a plain stand-in; see MapView.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** Where the camera goes from the current one, on a view of this size. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
