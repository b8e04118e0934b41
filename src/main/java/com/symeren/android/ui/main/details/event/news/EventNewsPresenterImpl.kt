/*
 * Loads one page of an event's news from EventRepository on the io scheduler and reports the
 * result to the view on the Android main thread. Each subscription goes into a
 * CompositeDisposable, so dispose cancels pending loads and their callbacks never reach the view.
 * The requested offset is passed back with the result, which lets the view tell the first page
 * from later ones.
 */
package com.symeren.android.ui.main.details.event.news

import com.symeren.android.data.EventRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

class EventNewsPresenterImpl(private val repository: EventRepository,
                             val view: EventGuestsContract.EventGuestsCallback) : EventGuestsContract.EventGuestsPresenter {

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * clear cancels current subscriptions but keeps the container usable, so loadGuests still
     * works after the fragment disposes in onDestroyView and recreates its view.
     */
    override fun dispose() {
        disposables.clear()
    }

    override fun loadGuests(id: Int, offset: Int) {
        disposables.add(
                repository.getEventNews(id, offset)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<Pair<List<FeedItem>, OffsetPagination>>() {
                            override fun onSuccess(pair: Pair<List<FeedItem>, OffsetPagination>) {
                                view.onGuestsLoaded(
                                        pair.first,
                                        pair.second,
                                        offset
                                )
                            }

                            // Errors are turned into an ErrorObject by ErrorHandler.fromThrowable
                            // before reaching the view.
                            override fun onError(e: Throwable) {
                                view.onError(
                                        ErrorHandler.fromThrowable(e),
                                        OffsetPagination(if (offset == 0) offset else offset + 1)
                                )
                            }
                        })
        )
    }
}
