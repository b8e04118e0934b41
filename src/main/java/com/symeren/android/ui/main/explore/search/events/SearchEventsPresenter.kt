/*
 * Runs event searches through SearchRepository on the io scheduler and delivers the results to the
 * view on the main thread. search fetches offset 0 and has the view replace its list, while
 * loadPage fetches a later offset and has the view append. Both kinds of subscription share one
 * CompositeDisposable, so search and dispose cancel every request still in flight, page loads
 * included. Errors other than InterruptedIOException are converted by ErrorHandler and passed to
 * the view; an interrupted request ends with no view call.
 */
package com.symeren.android.ui.main.explore.search.events

import com.symeren.android.data.SearchRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.pagination.OffsetPagination

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import java.io.InterruptedIOException

import kotlin.Pair

class SearchEventsPresenter(
        private val repository: SearchRepository,
        val view: SearchEventsContract.SearchEventsView
) : SearchEventsContract.SearchEventsPresenter {

    /**
     * Cleared rather than disposed, so it keeps accepting new subscriptions after search or
     * dispose.
     */
    private val disposables = CompositeDisposable()

    override fun search(query: String) {
        // A search always starts at offset 0, and showEvents replaces the current rows. Earlier
        // subscriptions are disposed first.
        disposables.clear()
        val disposable = repository.searchEvents(query, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Function<Throwable, MaybeSource<out Pair<ArrayList<FeedEvent>, OffsetPagination>>> { throwable ->
                    if (throwable !is InterruptedIOException) {
                        view.showError(ErrorHandler.fromThrowable(throwable))
                    }
                    // Maybe.empty completes without a value, so after an error showEvents is not
                    // called.
                    Maybe.empty()
                })
                .subscribe({
                    view.showEvents(it.first, it.second)
                }, {
                    view.showError(ErrorHandler.fromThrowable(it))
                })

        disposables += disposable
    }

    /**
     * Unlike search, this does not clear earlier subscriptions, so a page load can run beside
     * other pending requests.
     */
    override fun loadPage(query: String, page: Int) {
        val disposable = repository.searchEvents(query, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Function<Throwable, MaybeSource<out Pair<ArrayList<FeedEvent>, OffsetPagination>>> { throwable ->
                    when (throwable) {
                        is InterruptedIOException -> // interrupted requests end the stream without a result
                            Maybe.empty()
                        else -> {
                            view.showPagedError(ErrorHandler.fromThrowable(throwable), OffsetPagination(page + 1))
                            // Nothing reaches appendEvents after showPagedError, so the reported
                            // offset stands. This handler sits after observeOn, so the view call
                            // happens on the main thread.
                            Maybe.empty()
                        }
                    }
                })
                .subscribe({
                    view.appendEvents(it.first, it.second)
                }, {
                    view.showPagedError(ErrorHandler.fromThrowable(it), OffsetPagination(page + 1))
                })

        disposables += disposable
    }

    /**
     * Called from the fragment's onDestroy; it cancels pending requests so no result reaches the
     * destroyed view.
     */
    override fun dispose() {
        disposables.clear()
    }
}
