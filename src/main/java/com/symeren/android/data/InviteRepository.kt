/*
 * Calls ApiHelper's invite endpoints and converts their responses for callers. Paged lists pass
 * the id and page number through and come back as a Pair of items with OffsetPagination. The
 * notifications list is paged by cursors instead and returns CursorPagination. Sending an invite
 * yields the single InviteeItem taken from the InviteResponse, while the decline calls return
 * Completable, which signals only completion or error. Each mapper is a private Function that
 * picks fields off the response without changing them, and no schedulers are set here.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.api.response.HighlightedText
import com.symeren.android.data.api.response.InviteList
import com.symeren.android.data.api.response.InviteNotificationsPage
import com.symeren.android.data.api.response.InvitePage
import com.symeren.android.data.api.response.InvitePage2
import com.symeren.android.data.api.response.InviteResponse
import com.symeren.android.data.api.response.InvitedPeoplePage
import com.symeren.android.model.invite.InviteeInfo
import com.symeren.android.model.invite.InviteeItem
import com.symeren.android.model.notifications.notifications.NotificationItem
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.symerenApplication
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function

class InviteRepository(context: Context) {
    private val apiHelper: ApiHelper = context.symerenApplication.apiHelper

    fun getUserInfo(userId: Int): Single<HighlightedText> {
        return apiHelper.acceptInvite(userId)
    }

    fun getPlacePeople(placeId: Int,page: Int): Single<Pair<List<InviteeItem>,OffsetPagination>> {
        return apiHelper.getPlacePeopleToInvite(placeId,page).map(PlacePeopleMapper())
    }

    /**
     * Cursor paging uses two nullable Long bounds instead of a page number; both are forwarded
     * unchanged, so ApiHelper decides what a null bound means.
     */
    fun getInvitesNotifications(cursorBefore: Long?, cursorAfter: Long?): Single<Pair<List<NotificationItem>, CursorPagination>> {
        return apiHelper.getInvitesNotifications(cursorBefore,cursorAfter).map(InvitesNotificationsMapper())
    }

    /**
     * Pairs the response's invites with its cursorPagination, not an OffsetPagination.
     */
    private class InvitesNotificationsMapper : Function<InviteNotificationsPage,Pair<List<NotificationItem>, CursorPagination>> {
        override fun apply(response: InviteNotificationsPage): Pair<List<NotificationItem>, CursorPagination> {
         return Pair(response.invites,response.cursorPagination)
        }
    }


    /**
     * Emits the HighlightedText returned by the API with no mapping.
     */
    fun acceptInvite(inviteId: Int): Single<HighlightedText> {
        return apiHelper.acceptInvite(inviteId)
    }

    fun getEventPeople(eventId: Int,page: Int): Single<Pair<List<InviteeItem>,OffsetPagination>> {
        return apiHelper.getEventPeopleToInvite(eventId,page).map(EventPeopleMapper())
    }

    /**
     * Completable carries no body, so callers learn only success or failure and must refresh any
     * list themselves.
     */
    fun declineInvite(inviteId: Int): Completable {
        return apiHelper.declineInvite(inviteId)
    }

    /**
     * Takes a place id rather than an invite id, applying one call to the place as a whole.
     */
    fun declineAllPlaceInvites(placeId: Int): Completable {
        return apiHelper.declineAllPlaceInvites(placeId)
    }

    /**
     * Sends one invite per call; the result is unwrapped from InviteResponse by PlaceInviteMapper.
     */
    fun inviteToPlace(placeId: Int, userId: Int): Single<InviteeItem> {
        return apiHelper.inviteToPlace(placeId,userId).map(PlaceInviteMapper())
    }

    fun declineAllEventInvites(eventId: Int): Completable {
        return  apiHelper.declineAllEventInvites(eventId)
    }

    fun inviteToEvent(eventId: Int, userId: Int): Single<InviteeItem> {
        return apiHelper.inviteToEvent(eventId, userId).map(EventInviteMapper())
    }

    /**
     * The inviter lists are returned as InviteeInfo, while the people-to-invite lists use
     * InviteeItem.
     */
    fun getPlaceInvites(placeId: Int,page: Int): Single<Pair<List<InviteeInfo>,OffsetPagination>> {
        return apiHelper.getPlaceInviters(placeId,page).map(PlaceInvitesMapper())
    }

    fun getEventInvites(eventId: Int,page: Int): Single<Pair<List<InviteeInfo>,OffsetPagination>> {
        return apiHelper.getEventInviters(eventId,page).map(EventInvitesMapper())
    }

    /**
     * Reads InvitedPeoplePage, while PlacePeopleMapper reads InvitePage; both return listOfPeople
     * with offsetPagination.
     */
    private class EventPeopleMapper : Function<InvitedPeoplePage, Pair<List<InviteeItem>, OffsetPagination>> {
        override fun apply(response: InvitedPeoplePage): Pair<List<InviteeItem>,OffsetPagination> {
            return Pair(response.listOfPeople,response.offsetPagination)
        }
    }

    /**
     * Reads InviteList for places, while EventInvitesMapper reads InvitePage2; both return
     * listOfInvites with offsetPagination.
     */
    private class PlaceInvitesMapper : Function<InviteList, Pair<List<InviteeInfo>, OffsetPagination>> {
        override fun apply(list: InviteList): Pair<List<InviteeInfo>, OffsetPagination> {
            return Pair(list.listOfInvites,list.offsetPagination)
        }
    }

    private class EventInvitesMapper : Function<InvitePage2, Pair<List<InviteeInfo>, OffsetPagination>> {
        override fun apply(response: InvitePage2): Pair<List<InviteeInfo>, OffsetPagination> {
            return Pair(response.listOfInvites,response.offsetPagination)
        }
    }

    private class PlacePeopleMapper : Function<InvitePage, Pair<List<InviteeItem>, OffsetPagination>> {
        override fun apply(response: InvitePage): Pair<List<InviteeItem>, OffsetPagination> {
            return Pair(response.listOfPeople, response.offsetPagination)
        }
    }

    /**
     * Identical to EventInviteMapper; both return InviteResponse.userInvite, so place and event
     * invites give callers the same InviteeItem type.
     */
    private class PlaceInviteMapper : Function<InviteResponse,InviteeItem> {
        override fun apply(response: InviteResponse): InviteeItem {
            return response.userInvite
        }
    }

    private class EventInviteMapper : Function<InviteResponse,InviteeItem> {
        override fun apply(response: InviteResponse): InviteeItem {
            return response.userInvite
        }
    }
}
