/*
 * Loads the data shown for one place: details, bonuses and four paged lists (events, albums,
 * offers, news). Each method forwards the place id, plus an offset for the paged lists, to the
 * shared API helper. Paged responses are split into an item list and an OffsetPagination. Callers
 * read the next offset from that second half and pass it back on the following call. Details and
 * bonuses are returned exactly as the helper delivers them.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.api.response.AlbumListResponse
import com.symeren.android.data.api.response.BonusHolder
import com.symeren.android.data.api.response.EventList
import com.symeren.android.data.api.response.NewsPage
import com.symeren.android.data.api.response.OfferPage
import com.symeren.android.data.api.response.PlaceInfoList
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.notices.NoticeMarker
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.symerenApplication
import io.reactivex.Single
import io.reactivex.functions.Function

class PlaceRepository(context: Context) {

    /**
     * Only dependency; the context is used just to reach the application's helper and is not kept.
     */
    private val apiHelper: ApiHelper = context.symerenApplication.apiHelper

    /**
     * No mapping: the PlaceInfoList response reaches the caller unchanged.
     */
    fun getPlace(placeId: Int): Single<PlaceInfoList> = apiHelper.getPlaceDetails(placeId)

    /**
     * The offset is forwarded as given; the returned pagination, not this class, tells the caller
     * what offset to request next.
     */
    fun getPlaceEvents(placeId: Int, offset: Int): Single<Pair<ArrayList<FeedEvent>, OffsetPagination>> = apiHelper.getPlaceEvents(placeId, offset).map(PlaceEventsMapper)

    /**
     * Returns the BonusHolder from the bonuses endpoint unchanged, despite the method's name.
     */
    fun getPlaceInfo(placeId: Int): Single<BonusHolder> = apiHelper.getPlaceBonuses(placeId)

    /**
     * Same paging pattern as events: albums first in the pair, pagination second.
     */
    fun getPlaceAlbums(placeId: Int, offset: Int): Single<Pair<ArrayList<FeedResource>, OffsetPagination>> = apiHelper.getPlaceAlbums(placeId, offset).map(PlaceAlbumsMapper)

    /**
     * The offer list is read from the response's placeOffers field.
     */
    fun getPlaceOffers(placeId: Int, offset: Int): Single<Pair<ArrayList<NoticeMarker>, OffsetPagination>> = apiHelper.getPlaceOffers(placeId, offset).map(PlaceOffersMapper)


    /**
     * Unlike the other paged lists, news items come back typed as List rather than ArrayList.
     */
    fun getPlaceNews(placeId: Int, offset: Int): Single<Pair<List<FeedItem>, OffsetPagination>> = apiHelper.getPlaceNews(placeId, offset).map(PlaceNewsMapper)


    /**
     * Fully qualified here, but it is the same RxJava Function type that the other mappers use
     * through the import.
     */
    private object PlaceEventsMapper : io.reactivex.functions.Function<EventList, Pair<ArrayList<FeedEvent>, OffsetPagination>> {
        override fun apply(it: EventList) = it.toPair()

        fun EventList.toPair(): Pair<ArrayList<FeedEvent>, OffsetPagination> {
            return Pair(this.listOfEvents, this.offsetPagination)
        }
    }

    /**
     * Holds no state, so the one object instance serves every call.
     */
    private object PlaceAlbumsMapper : Function<AlbumListResponse, Pair<ArrayList<FeedResource>, OffsetPagination>> {
        override fun apply(it: AlbumListResponse) = it.toPair()

        fun AlbumListResponse.toPair(): Pair<ArrayList<FeedResource>, OffsetPagination> {
            return Pair(this.listOfAlbums, this.offsetPagination)
        }
    }

    private object PlaceNewsMapper : Function<NewsPage, Pair<List<FeedItem>, OffsetPagination>> {
        override fun apply(it: NewsPage) = it.toPair()

        fun NewsPage.toPair(): Pair<List<FeedItem>, OffsetPagination> {
            return Pair(this.listOfNews, this.offsetPagination)
        }
    }

    /**
     * Keeps the ArrayList type of placeOffers so callers can append later pages to it.
     */
    private object PlaceOffersMapper : Function<OfferPage, Pair<ArrayList<NoticeMarker>, OffsetPagination>> {
        override fun apply(it: OfferPage) = it.toPair()

        fun OfferPage.toPair(): Pair<ArrayList<NoticeMarker>, OffsetPagination> {
            return Pair(this.placeOffers, this.offsetPagination)
        }
    }
}
