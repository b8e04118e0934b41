/*
 * Loads lists of people linked to a user, place or event from the API and reduces each response to
 * the parts callers use. Every method hands its ids and page straight to ApiHelper and maps the
 * result with a private Function. The user lists come back unpaged as a bare List, while the place
 * and event lists come back as a Pair with the OffsetPagination for that page. All lists are typed
 * List<Any>, so callers must check the element type before using an item. No schedulers are set,
 * so threading is the caller's choice.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.response.FollowerList
import com.symeren.android.data.api.response.FollowersPage
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.symerenApplication
import io.reactivex.Single
import io.reactivex.functions.Function

class FollowRepository(context: Context) {
    private val apiHelper = context.symerenApplication.apiHelper

    /**
     * Unpaged: there is no page argument and the whole list comes from one response.
     */
    fun getUserFollowees(userId: Int): Single<List<Any>> {
        return apiHelper.getUserFollowers(userId).map(UserFolloweesFunction())
    }

    fun getPlaceFollowers(placeId: Int,page: Int): Single<Pair<List<Any>, OffsetPagination>> {
        return apiHelper.getPlaceFollowers(placeId,page).map(PlaceFollowersFunction())
    }

    fun getUserFollowers(userId: Int): Single<List<Any>> {
        return apiHelper.getUserFollowings(userId).map(UserFollowersFunction())
    }

    fun getPlaceFriends(placeId: Int,page: Int): Single<Pair<List<Any>, OffsetPagination>> {
        return apiHelper.getPlaceFriends(placeId,page).map(PlaceFriendsFunction())
    }

    /**
     * Event and place lists take a page number and return it with OffsetPagination, so callers
     * page through them one request at a time.
     */
    fun getEventFollowers(eventId: Int, page: Int): Single<Pair<List<Any>, OffsetPagination>> {
        return apiHelper.getEventFollowers(eventId, page).map(EventFollowersFunction())
    }

    fun getEventFriends(eventId: Int, page: Int): Single<Pair<List<Any>, OffsetPagination>> {
        return apiHelper.getEventFriends(eventId, page).map(EventFriendsFunction())
    }

    /**
     * The four FollowersPage mappers have identical bodies, pairing listOfFollowers with
     * offsetPagination; editing one leaves the other three unchanged.
     */
    private class EventFriendsFunction : Function<FollowersPage, Pair<List<Any>, OffsetPagination>> {
        override fun apply(response: FollowersPage): Pair<List<Any>, OffsetPagination> {
            return Pair(response.listOfFollowers,response.offsetPagination)
        }
    }

    private class EventFollowersFunction : Function<FollowersPage, Pair<List<Any>, OffsetPagination>> {
        override fun apply(response: FollowersPage): Pair<List<Any>, OffsetPagination> {
            return Pair(response.listOfFollowers, response.offsetPagination)
        }
    }

    private class PlaceFriendsFunction : Function<FollowersPage, Pair<List<Any>, OffsetPagination>> {
        override fun apply(response: FollowersPage): Pair<List<Any>, OffsetPagination> {
            return Pair(response.listOfFollowers, response.offsetPagination)
        }
    }

    private class PlaceFollowersFunction : Function<FollowersPage, Pair<List<Any>, OffsetPagination>> {
        override fun apply(response: FollowersPage): Pair<List<Any>, OffsetPagination> {
            return Pair(response.listOfFollowers,response.offsetPagination)
        }
    }

    /**
     * Keeps only the follower list from FollowerList, so any other fields of that response are not
     * passed on.
     */
    private class UserFolloweesFunction : Function<FollowerList, List<Any>> {
        override fun apply(response: FollowerList): List<Any> {
            return response.listOfFollowers
        }
    }

    private class UserFollowersFunction : Function<FollowerList, List<Any>> {
        override fun apply(response: FollowerList): List<Any> {
            return response.listOfFollowers
        }
    }
}
