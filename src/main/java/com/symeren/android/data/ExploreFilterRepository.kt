/*
 * Fetches the explore filter from the API and saves or reads the events, offers and full filters
 * held on the application's eventListeners object. fetchFilter subscribes on the IO scheduler and
 * then observes on the main thread before mapping, so ExploreFilterFunction and the subscriber's
 * callbacks both run on the main thread. The save and get methods are plain property writes and
 * reads on that object, and ExploreRepository reads the same property names.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.response.EventFilterRequest
import com.symeren.android.observer.EventListeners
import com.symeren.android.model.filter.BooleanFilter
import com.symeren.android.model.filter.FilterCriteria
import com.symeren.android.model.filter.ToggleFilter
import com.symeren.android.util.symerenApplication
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ExploreFilterRepository(context: Context) {
    private val apiHelper = context.symerenApplication.apiHelper
    private val explorePreferences: EventListeners = context.symerenApplication.eventListeners
    fun fetchFilter(): Single<FilterCriteria?> {
        return apiHelper.getExploreFilter()
                .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ExploreFilterFunction())
    }

    fun saveEventsFilter(eventsFilter: BooleanFilter) {
        explorePreferences.eventsFilter = eventsFilter
    }
    fun saveOffersFilter(offersFilter: ToggleFilter) {
        explorePreferences.offersFilter = offersFilter
    }
    fun saveFilter(filter: FilterCriteria) {
        explorePreferences.filter = filter
    }

    fun getFilter(): FilterCriteria? {
        return explorePreferences.filter
    }
    fun getEventsFilter(): BooleanFilter? {
        return explorePreferences.eventsFilter
    }
    fun getOffersFilter(): ToggleFilter? {
        return explorePreferences.offersFilter
    }


    /**
     * Passes through whatever filter the API response holds, dropping the rest of the response.
     */
    private class ExploreFilterFunction : Function<EventFilterRequest, FilterCriteria?> {
        override fun apply(response: EventFilterRequest): FilterCriteria? {
            return response.filter
        }
    }
}
