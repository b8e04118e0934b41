/*
 * Holds a place's contact fields; the icon shows only when all four text fields are empty,
 * whatever the coordinates.
 */
package com.symeren.android.ui.main.details.place.info.adapter.icons

class PlaceContactInfo(
        var phone: String = "",
        var address: String = "",
        var latitude: Double = 0.0,
        var longitude: Double = 0.0,
        var chineseAddress: String = "",
        var metro: String = ""
) : IconProvider {

    override fun isIconShown(): Boolean {
        return phone.isEmpty() && address.isEmpty() && chineseAddress.isEmpty() && metro.isEmpty()
    }
}
