/*
 * Wraps a fixed ArrayList of ModelMarker items, empty by default.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.base.ModelMarker

class DiscoverDataList(
    val discoverData: ArrayList<ModelMarker> = ArrayList()
)
