/*
 * Runs place searches through SearchRepository on an IO thread and hands results to the view on
 * the main thread. search loads page 0 and cancels all earlier work. loadPage adds a request for a
 * later page without cancelling others. Both share one CompositeDisposable, which dispose clears.
 */
package com.symeren.android.ui.main.explore.search.places

import com.symeren.android.data.SearchRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.InterruptedIOException

class PlacesSearchPresenter constructor(private val repository: SearchRepository, val view: SearchPlacesContract.SearchPlacesView)
    : SearchPlacesContract.SearchPlacesPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun search(query: String) {
        // A new search always starts from page 0. Earlier subscriptions are disposed first.
        disposables.clear()
        disposables.add(
                repository.searchPlaces(query, 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(Function { throwable: Throwable ->
                            if (throwable !is InterruptedIOException) {
                                // Only errors other than InterruptedIOException reach the view.
                                val errorObject = ErrorHandler.fromThrowable(throwable)
                                view.showError(errorObject)
                            }
                            // Every error, reported or not, becomes an empty Maybe, so the stream
                            // completes without emitting and the success handler is not called.
                            Maybe.empty<Pair<ArrayList<Business>, OffsetPagination>>()
                        })
                        .subscribe({ placesWithOffset ->
                            view.showPlaces(placesWithOffset.first, placesWithOffset.second)
                        }, {
                            val errorObject = ErrorHandler.fromThrowable(it)
                            view.showError(errorObject)
                        }))
    }

    override fun loadPage(text: String, page: Int) {
        // No clear here, so several page loads can be pending at once beside the current search.
        disposables.add(
                repository.searchPlaces(text, page)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(Function { throwable: Throwable ->
                            if (throwable !is InterruptedIOException) {
                                val errorObject = ErrorHandler.fromThrowable(throwable)
                                // The failed page is reported as OffsetPagination(page + 1), so a
                                // failure on page 2 passes 3.
                                view.showPagedError(errorObject, OffsetPagination(page + 1))
                            }
                            Maybe.empty<Pair<ArrayList<Business>, OffsetPagination>>()
                        })
                        .subscribe({
                            // first holds the page's places and second the pagination the
                            // repository returned.
                            view.appendPlaces(it.first, it.second)
                        }, {
                            val errorObject = ErrorHandler.fromThrowable(it)
                            view.showPagedError(errorObject, OffsetPagination(page + 1))
                        }))
    }
}
