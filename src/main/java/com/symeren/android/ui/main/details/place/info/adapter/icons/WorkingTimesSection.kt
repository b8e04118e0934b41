/*
 * Holds opening-hours entries; isIconShown returns true only when the list has no entries.
 */
package com.symeren.android.ui.main.details.place.info.adapter.icons

import com.symeren.android.model.notices.OpeningHours

class WorkingTimesSection(var workingTimes: List<OpeningHours> = ArrayList()) : IconProvider {

    override fun isIconShown(): Boolean {
        return workingTimes.isEmpty()
    }
}
