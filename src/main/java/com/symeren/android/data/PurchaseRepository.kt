/*
 * Sends purchase requests through the shared API helper: buying an offer, buying tickets and
 * listing a ticket event's categories. Buying an offer returns only the offer from its response.
 * Buying tickets returns the reward-text response unchanged. The category list is unwrapped by a
 * mapper object that holds no state.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.api.response.TicketList
import com.symeren.android.data.api.response.TicketRewardText
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.wallet.ticket.EventDetails
import com.symeren.android.util.symerenApplication
import io.reactivex.Single
import io.reactivex.functions.Function

class PurchaseRepository(context: Context) {

    private val apiHelper: ApiHelper = context.symerenApplication.apiHelper

    /**
     * The inline lambda keeps only the purchased offer from the response.
     */
    fun buyOffer(id: Int): Single<Offer> = apiHelper.buyOffer(id).map { it.offer }

    /**
     * count and the nullable multiplier are forwarded unchanged, and the caller receives the raw
     * TicketRewardText.
     */
    fun buyTicket(id: Int, count: Int, multiplier: Int?): Single<TicketRewardText> = apiHelper.buyTicket(id, count, multiplier)

    fun getTicketCategories(id: Int): Single<List<EventDetails>> = apiHelper.getTicketsCategories(id).map(TicketCategoriesMapper)


    /**
     * Returns the response's listOfTickets as the category list.
     */
    private object TicketCategoriesMapper : Function<TicketList, List<EventDetails>> {
        override fun apply(it: TicketList) = it.toList()

        fun TicketList.toList() = this.listOfTickets
    }
}
