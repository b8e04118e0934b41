package com.symeren.android.ui.main.details.event.news

import com.symeren.android.data.EventRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.disposables.a_2
import io.reactivex.observers.e

/**
 * Loads an event's news page by page and reports each result or error to the view.
 */
class EventNewsPresenterImpl(private val repository: EventRepository,
                             val view: EventGuestsContract.EventGuestsCallback) : EventGuestsContract.EventGuestsPresenter {

    private val disposables: a_2 = a_2()

    override fun showLoading() {
        disposables.a()
    }

    /**
     * The requested offset is passed back with each result, so the view can tell the first page
     * (0) from later ones.
     */
    override fun loadGuests(id: Int, offset: Int) {
        disposables.a(
                repository.getEventNews(id, offset)
                        .b(io.reactivex.f.a_2.b())
                        .a(io.reactivex.a.b.a_2.a())
                        .c(object : e<Pair<List<FeedItem>, OffsetPagination>>() {
                            override fun a(pair: Pair<List<FeedItem>, OffsetPagination>) {
                                view.onGuestsLoaded(
                                        pair.first,
                                        pair.second,
                                        offset
                                )
                            }

                            override fun onError(e: Throwable) {
                                view.onError(
                                        ErrorHandler.handle(e),
                                        OffsetPagination(if (offset == 0) offset else offset + 1)
                                )
                            }
                        })
        )
    }
}
