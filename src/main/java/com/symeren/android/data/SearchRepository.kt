package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.util.symerenApplication

/**
 * Thin wrapper over ApiClient; each search returns the page's items paired with its offset
 * pagination.
 */
class SearchRepository(context: Context) {

    private val apiHelper: ApiHelper = context.symerenApplication.apiHelper

    /**
     * The offset passed here is the caller's paging position; callers read the next one from the
     * returned pagination.
     */
    fun searchEvents(text: String, offset: Int) =
        apiHelper.searchEvents(text, offset).map { it.items to it.offsetPagination }

    fun searchPlaces(text: String, offset: Int) =
        apiHelper.getSearchPlaces(text, offset).map { it.items to it.offsetPagination }

    fun searchPeople(query: String, offset: Int) =
        apiHelper.searchPeople(query, offset).map { it.items to it.offsetPagination }

    fun searchOffers(query: String, offset: Int) =
        apiHelper.searchOffers(query, offset).map { it.items to it.offsetPagination }

    fun searchWallets(query: String, offset: Int) =
        apiHelper.searchWalletOffers(query, offset).map { it.items to it.offsetPagination }

    /**
     * Ticket pages expose their items as tickets rather than items.
     */
    fun searchTickets(query: String, offset: Int) =
        apiHelper.searchWalletTickets(query, offset).map { it.tickets to it.offsetPagination }
}
