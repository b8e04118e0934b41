/*
 * Loads paged explore lists of people, events, offers and places from the API, and reads the
 * filters held on the application's eventListeners object. Each list method forwards the page
 * number, plus a filter where it takes one, to ApiHelper unchanged. It then maps the page response
 * through a private Function into a Pair of the items and the OffsetPagination for that page. No
 * schedulers are set here, so the caller chooses the threads on which the request and the mapping
 * run. The filter getters read the same properties that ExploreFilterRepository writes.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.response.FeedEventsPage
import com.symeren.android.data.api.response.FeedOffersPage
import com.symeren.android.data.api.response.FollowersPage2
import com.symeren.android.data.api.response.PlacesPage
import com.symeren.android.observer.EventListeners
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.filter.BooleanFilter
import com.symeren.android.model.filter.FilterCriteria
import com.symeren.android.model.filter.ToggleFilter
import com.symeren.android.model.follow.FollowUser
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.util.symerenApplication
import io.reactivex.Single
import io.reactivex.functions.Function

class ExploreRepository(private val context: Context) {
    private val apiHelper = context.symerenApplication.apiHelper
    private val explorePreferences: EventListeners = context.symerenApplication.eventListeners

    fun getFilter(): FilterCriteria? {
        return explorePreferences.filter
    }

    /**
     * People take no filter argument, unlike events, offers and places.
     */
    fun getExplorePeople(page: Int): Single<Pair<List<FollowUser>, OffsetPagination>> {
        return apiHelper.getExplorePeople(page).map(ExplorePeopleFunction())
    }

    /**
     * A null eventsFilter is forwarded as is, so what an absent filter means is decided by
     * ApiHelper.
     */
    fun getExploreEvents(page: Int,eventsFilter: BooleanFilter?): Single<Pair<ArrayList<FeedEvent>, OffsetPagination>> {
        return apiHelper.getExploreEvents(page,eventsFilter).map(ExploreEventsFunction())
    }

    /**
     * Keeps the event list typed as ArrayList, while the offers and people mappers expose a
     * read-only List.
     */
    private class ExploreEventsFunction : Function<FeedEventsPage, Pair<ArrayList<FeedEvent>, OffsetPagination>> {
        override fun apply(response: FeedEventsPage): Pair<ArrayList<FeedEvent>, OffsetPagination> {
            return Pair(response.listOfEvents, response.offsetPagination)
        }
    }

    fun getExploreOffers(page: Int, offersFilter: ToggleFilter?): Single<Pair<List<Offer>, OffsetPagination>> {
        return apiHelper.getExploreOffers(page,offersFilter).map(ExploreOffersFunction())
    }

    private class ExploreOffersFunction : Function<FeedOffersPage, Pair<List<Offer>, OffsetPagination>> {
        override fun apply(response: FeedOffersPage): Pair<List<Offer>, OffsetPagination> {
            return Pair(response.listOfOffers, response.offsetPagination)
        }
    }

    /**
     * Reads FollowersPage2 and returns its listOfFollowers as FollowUser items alongside the
     * page's pagination.
     */
    private class ExplorePeopleFunction : Function<FollowersPage2, Pair<List<FollowUser>, OffsetPagination>> {
        override fun apply(response: FollowersPage2): Pair<List<FollowUser>, OffsetPagination> {
            return Pair(response.listOfFollowers, response.offsetPagination)
        }
    }

    /**
     * Places take the full FilterCriteria rather than a BooleanFilter or ToggleFilter; the value
     * from getFilter fits this parameter.
     */
    fun getExplorePlaces(page: Int, filter: FilterCriteria?): Single<Pair<ArrayList<Business>, OffsetPagination>> {
        return apiHelper.getExplorePlaces(page,filter).map(ExplorePlacesFunction())
    }

    fun getEventsFilter(): BooleanFilter? {
        return explorePreferences.eventsFilter
    }
    fun getOffersFilter(): ToggleFilter? {
        return explorePreferences.offersFilter
    }
    /**
     * Same unwrapping as the other mappers, for PlacesPage; the Business list stays an ArrayList
     * like the events one.
     */
    private class ExplorePlacesFunction : Function<PlacesPage, Pair<ArrayList<Business>, OffsetPagination>> {
        override fun apply(response: PlacesPage): Pair<ArrayList<Business>, OffsetPagination> {
            return Pair(response.listOfPlaces, response.offsetPagination)
        }
    }
}
