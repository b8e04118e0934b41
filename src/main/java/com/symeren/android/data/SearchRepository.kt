/*
 * Wraps the application's ApiHelper search endpoints and reduces each response to a pair of its
 * result list and its offset pagination.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.util.symerenApplication

class SearchRepository(context: Context) {

    /**
     * Uses the application's ApiHelper instead of creating its own.
     */
    private val apiHelper: ApiHelper = context.symerenApplication.apiHelper

    fun searchEvents(text: String, offset: Int) =
        apiHelper.searchEvents(text, offset).map { it.listOfEvents to it.offsetPagination }

    fun searchPlaces(text: String, offset: Int) =
        apiHelper.getSearchPlaces(text, offset).map { it.listOfPlaces to it.offsetPagination }

    fun searchPeople(query: String, offset: Int) =
        apiHelper.searchPeople(query, offset).map { it.listOfUsers to it.offsetPagination }

    fun searchOffers(query: String, offset: Int) =
        apiHelper.searchOffers(query, offset).map { it.listOfOffers to it.offsetPagination }

    /**
     * Converted with toObservable before mapping, and the explicit type argument pins the result
     * to a Pair of an Offer list and OffsetPagination.
     */
    fun searchWallets(query: String, offset: Int) =
        apiHelper.searchWalletOffers(query, offset).toObservable().map<Pair<List<Offer>, OffsetPagination>> { it.listOfOffers to it.offsetPagination }

    /**
     * Same conversion as searchWallets, typed as a Pair of a TicketSummary list and
     * OffsetPagination.
     */
    fun searchTickets(query: String, offset: Int) =
        apiHelper.searchWalletTickets(query, offset).toObservable().map<Pair<List<TicketSummary>, OffsetPagination>> { it.listOfTickets to it.offsetPagination }
}
