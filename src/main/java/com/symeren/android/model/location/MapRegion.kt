/*
 * Describes a map view by centre point, zoom level, prefix and four bounding edges.
 */
package com.symeren.android.model.location

import java.util.Objects

class MapRegion constructor(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var zoomLevel: Int = 0,
    var prefix: String = "",
    var north: Double = 0.0,
    var south: Double = 0.0,
    var east: Double = 0.0,
    var west: Double = 0.0
) {
    /**
     * Only the centre and zoom count, so regions that differ in prefix or bounds still compare
     * equal. Doubles are compared with ==.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is MapRegion) {
            this.latitude == other.latitude && longitude == other.longitude && zoomLevel == other.zoomLevel
        } else false
    }

    /**
     * Hashes the same three fields that equals compares.
     */
    override fun hashCode(): Int {
        return Objects.hash(latitude, longitude, zoomLevel)
    }
}
