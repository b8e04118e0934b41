/*
 * Loads offer search results from SearchRepository on an IO thread and delivers them to the view
 * on the main thread. search fetches page 0 and ends in showOffers or showError; loadPage fetches
 * a given page and ends in appendOffers or showPagedError. Every subscription goes into one
 * CompositeDisposable, which both search and dispose clear.
 */
package com.symeren.android.ui.main.explore.search.offers

import com.symeren.android.data.SearchRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.InterruptedIOException

class OffersSearchPresenter(
    private val repository: SearchRepository,
    val view: SearchOffersContract.SearchOffersView
) : SearchOffersContract.SearchOffersPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear disposes the current subscriptions but leaves the container usable, so a search
        // after dispose still runs.
        disposables.clear()
    }

    override fun search(query: String) {
        // A new search always starts at page 0. Earlier subscriptions are disposed first.
        disposables.clear()
        disposables.add(repository.searchOffers(query, 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { throwable: Throwable ->
                if (throwable !is InterruptedIOException) {
                    // InterruptedIOException is dropped silently. Every other error is mapped and
                    // shown before the stream ends.
                    val error = ErrorHandler.fromThrowable(throwable)
                    view.showError(error)
                }

                // Ending empty finishes the stream without a result, so no showOffers call follows
                // a handled error.
                Maybe.empty()
            }
            .subscribe({ pair ->
                view.showOffers(pair.first, pair.second)
            }, {
                view.showError(ErrorHandler.fromThrowable(it))
            })
        )
    }

    override fun loadPage(query: String, page: Int) {
        // Nothing is cleared first, so page requests can overlap with each other and with a
        // running search.
        disposables.add(repository.searchOffers(query, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { throwable: Throwable ->
                if (throwable !is InterruptedIOException) {
                    val error = ErrorHandler.fromThrowable(throwable)
                    // The pagination handed back is page + 1; for example, a failure on page 2
                    // passes OffsetPagination(3).
                    view.showPagedError(error, OffsetPagination(page + 1))
                }

                Maybe.empty()
            }
            .subscribe({ pair ->
                view.appendOffers(pair.first, pair.second)
            }, {
                view.showPagedError(ErrorHandler.fromThrowable(it), OffsetPagination(page + 1))
            })
        )

    }

}
