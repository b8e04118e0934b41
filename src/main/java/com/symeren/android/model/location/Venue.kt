/*
 * Holds a venue's id, image, position, distance, address and name.
 */
package com.symeren.android.model.location

import java.util.Objects

class Venue constructor(
    var venueId: Int = 0,
    var imageUrl: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var distance: Double = 0.0,
    var address: String = "",
    var name: String = ""
) {
    /**
     * Only venueId decides equality, and hashCode hashes just that id, so sets and maps treat
     * venues with the same id as one entry.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Venue) {
            venueId == other.venueId
        } else false
    }

    override fun hashCode(): Int {
        return Objects.hash(venueId)
    }
}
