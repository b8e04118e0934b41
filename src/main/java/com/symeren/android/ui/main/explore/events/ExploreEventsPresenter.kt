/*
 * Loads explore events for ExploreEventsFragment through ExploreRepository and returns each result
 * or error to the view on the main thread. Every loadEvents call starts its own subscription, kept
 * in a CompositeDisposable that dispose clears when the fragment is destroyed.
 */
package com.symeren.android.ui.main.explore.events

import com.symeren.android.data.ExploreRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.filter.BooleanFilter
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class ExploreEventsPresenter(
        private val repository: ExploreRepository,
        val view: EventsContract.EventsView) :
        EventsContract.EventsPresenter {

    private val disposables = CompositeDisposable()

    override fun loadEvents(offset: Int, filter: BooleanFilter?, refresh: Boolean) {
        if (refresh) view.showLoading()
        // Fetches on the io scheduler and delivers on the main thread; doFinally hides loading
        // after success, error or disposal alike.
        val disposable = repository.getExploreEvents(offset, filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideLoading() }
                .subscribe({
                    // The original offset is passed through so the view can decide between
                    // replacing and appending rows.
                    view.showEvents(it.first, it.second, offset)
                }, {
                    // On error, offset 0 stays 0 and any other offset advances by one, so a failed
                    // load at 20 records 21.
                    view.showError(ErrorHandler.fromThrowable(it), OffsetPagination(if (offset == 0) offset else offset + 1))
                })
        // Kept so showLoading() can cancel every outstanding request at once.
        disposables += disposable
    }

    override fun getFilter(): BooleanFilter? {
        return repository.getEventsFilter()
    }

    override fun dispose() {
        // clear disposes every current subscription but leaves the container usable for later
        // loads.
        disposables.clear()
    }

}
