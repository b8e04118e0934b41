/*
 * Loads an event's bonuses and details, plus paged offers, albums and news, through the shared API
 * helper. Each paged call takes an offset and returns its items paired with the response's
 * pagination data.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.util.symerenApplication

class EventRepository(private val context: Context) {

    private val apiHelper = context.symerenApplication.apiHelper

    fun getEvent(eventId: Int) = apiHelper.getEventBonuses(eventId)

    fun getEventOffers(eventId: Int, offset: Int) =
        apiHelper.getEventOffers(eventId, offset).map {
            Pair(it.eventOffers, it.offsetPagination)
        }

    fun getEventDetails(eventId: Int) = apiHelper.getEventDetails(eventId)

    fun getEventAlbums(eventId: Int, offset: Int) =
        apiHelper.getEventAlbums(eventId, offset).map {
            Pair(it.listOfAlbums, it.offsetPagination)
        }

    fun getEventNews(eventId: Int, offset: Int) =
        apiHelper.getEventNews(eventId, offset).map {
            Pair(it.listOfNews, it.offsetPagination)
        }
}
