/*
 * Loads a place's events one page at a time from PlaceRepository. The work runs on the IO
 * scheduler and each result is delivered to the view on the main thread, as onEventsLoaded or
 * onError. Every request is added to one CompositeDisposable, and dispose() clears it to cancel
 * whatever is still pending.
 */
package com.symeren.android.ui.main.details.place.events

import com.symeren.android.data.PlaceRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class EventsPresenter(private val repository: PlaceRepository, val view: EventsContract.EventsCallback) :
    EventsContract.EventsListener {

    private val disposables: CompositeDisposable

    init {
        disposables = CompositeDisposable()
    }

    override fun showPage(placeId: Int, page: Int) {
        // Each call adds a new request without cancelling earlier ones, so overlapping pages are
        // delivered in the order they finish.
        disposables.add(repository.getPlaceEvents(placeId, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Pair<ArrayList<FeedEvent>, OffsetPagination>>() {
                override fun onSuccess(pair: Pair<ArrayList<FeedEvent>, OffsetPagination>) {
                    // Passes the requested page number back, since the view uses it to tell the
                    // first load from later ones.
                    view.onEventsLoaded(pair.first, pair.second, page) }

                override fun onError(e: Throwable) {
                    view.onError(
                        ErrorHandler.toErrorObject(e),
                        OffsetPagination((if (page == 0) page else page + 1))
                    ) }}))
    }

    override fun dispose() {
        // clear() disposes the pending requests but leaves the composite usable, so showPage still
        // works afterwards.
        disposables.clear()
    }
}
