/*
 * Passes events filter reads and writes straight to ExploreFilterRepository with no logic of its
 * own; getFilter is typed nullable.
 */
package com.symeren.android.ui.main.explore.filter.events

import com.symeren.android.data.ExploreFilterRepository
import com.symeren.android.model.filter.BooleanFilter

class EventsFilterPresenterImpl(private val repository: ExploreFilterRepository) :
        EventsFilterContract.EventsFilterHolder {

    override fun getFilter(): BooleanFilter? = repository.getEventsFilter()

    override fun setFilter(eventsFilter: BooleanFilter) = repository.saveEventsFilter(eventsFilter)
}
