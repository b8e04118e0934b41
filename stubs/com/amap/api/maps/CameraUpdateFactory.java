// Stand-in for AMap's CameraUpdateFactory (com.amap.api.maps): makes moves of the map's camera. The AMap map
// renderer (native code) can't run here, so the map is a plain stand-in (see MapView); the moves are worked out
// with its projection (see Projection).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, zoom);
            }
        };
    }

    /** Centres the box and takes the highest zoom at which it fits in the view, less padding px on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                LatLng centre = new LatLng(Projection.latitude((north + south) / 2),
                        Projection.longitude((west + east) / 2));
                double scale = Math.min(Math.max(1, width - 2 * padding) / (Math.abs(east - west) * Projection.TILE_SIZE),
                        Math.max(1, height - 2 * padding) / (Math.abs(south - north) * Projection.TILE_SIZE));
                float zoom = (float) (Math.log(scale) / Math.log(2));
                return new CameraPosition(centre, zoom);
            }
        };
    }
}
