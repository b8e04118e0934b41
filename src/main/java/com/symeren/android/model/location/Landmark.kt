/*
 * Holds a landmark's position, name, address, image and rating, with identity based on landmarkId
 * alone.
 */
package com.symeren.android.model.location

import java.util.Objects

class Landmark constructor(
    var landmarkId: Int = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var name: String = "",
    var address: String = "",
    var imageUrl: String = "",
    var rating: Double = 0.0
) {
    /**
     * Landmarks with the same id are equal even when other fields differ, and hashCode hashes only
     * that id.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Landmark) {
            landmarkId == other.landmarkId
        } else false
    }

    override fun hashCode(): Int {
        return Objects.hash(landmarkId)
    }
}
