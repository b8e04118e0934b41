/*
 * Wraps a single FilterCriteria, a fresh default one when none is given.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.filter.FilterCriteria

class EventFilterRequest(val filter: FilterCriteria = FilterCriteria()) {
}
