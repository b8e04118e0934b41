/*
 * Loads one page of an event's albums from EventRepository on the IO scheduler and hands the
 * result or the error to the view on the main thread. Every subscription goes into one
 * CompositeDisposable, so dispose cancels all pending loads at once.
 */
package com.symeren.android.ui.main.details.event.albums

import com.symeren.android.data.EventRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class AlbumsPresenter(private val repository: EventRepository,
                      val view: EventFeedContract.EventFeedCallback) : EventFeedContract.EventFeedPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.dispose()
    }

    override fun loadFeed(eventId: Int, offset: Int) {
        disposables.add(repository.getEventAlbums(eventId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object: DisposableSingleObserver<Pair<ArrayList<FeedResource>, OffsetPagination>>() {
                    override fun onSuccess(pair: Pair<ArrayList<FeedResource>, OffsetPagination>) {
                        // The requested offset is passed back so the view can tell a first page
                        // from a later one.
                        view.onFeedLoaded(pair.first, pair.second, offset)
                    }

                    override fun onError(e: Throwable) {
                        val errorObject =
                                ErrorHandler.fromThrowable(e)
                        // The offset reported on failure is 0 for a first page and offset + 1
                        // otherwise, so a failed load at 20 reports OffsetPagination(21).
                        view.onError(errorObject, OffsetPagination(if (offset == 0) offset else offset + 1))
                    }
                }))
    }
}
