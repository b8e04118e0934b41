/*
 * Wraps a reassignable ArrayList of ExpandableItem entries, empty by default.
 */
package com.symeren.android.data.api.response

import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem

class EventInfoItemList(
    var items: ArrayList<ExpandableItem> = ArrayList()
)
