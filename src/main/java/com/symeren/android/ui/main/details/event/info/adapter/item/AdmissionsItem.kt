/*
 * Holds an event's admission entries for the info list; isExpanded is true exactly when the list
 * is empty.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

import com.symeren.android.model.event.Admission

import java.util.ArrayList

class AdmissionsItem(val admissions: MutableList<Admission> = ArrayList()) : ExpandableItem {
    override val isExpanded: Boolean get() {
        return admissions.isEmpty()
    }
}
