/*
 * Turns search text and page requests into repository calls and passes results and errors to the
 * view. bindSearchQuery keeps one long-lived stream for first pages, while searchOffers starts one
 * request for each further page. Both kinds of subscription are held in a shared
 * CompositeDisposable that dispose() clears. Each chain moves to the main thread before its error
 * handler, so every view call runs there. A fresh first page cancels the latest pending page
 * request, so that page's items are not appended to the new list.
 */
package com.symeren.android.ui.main.wallet.search.offers

import com.symeren.android.data.SearchRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

class SearchOffersPresenterImpl(
        val repository: SearchRepository,
        val view: OffersContract.OffersView) : OffersContract.OffersPresenter {

    /**
     * Holds every subscription made here; clear() disposes them but keeps the container usable for
     * later binds.
     */
    private val disposables = CompositeDisposable()

    /**
     * Only the most recent page request; earlier page requests stay in disposables until they
     * finish or dispose() runs.
     */
    private var pageDisposable: Disposable? = null

    override fun dispose() {
        disposables.clear()
    }

    override fun bindSearchQuery(query: Observable<CharSequence>) {
        val searchDisposable = query
                .debounce(300, TimeUnit.MILLISECONDS)
                .map { it.toString() }
                .switchMap {
                    // switchMap drops the previous query's request when a newer query passes the
                    // 300 ms debounce, and offset 0 always asks for the first page.
                    repository.searchWallets(it, 0)
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorResumeNext(Function<Throwable, ObservableSource<Pair<List<Offer>, OffsetPagination>>> {
                                when (it) {
                                    // Interrupted requests end silently without an error
                                    is InterruptedIOException -> Observable.empty()

                                    else -> {
                                        view.isVersionWarningShown(ErrorHandler.fromThrowable(it))
                                        // Returning empty instead of rethrowing keeps the outer
                                        // text stream alive for later queries.
                                        Observable.empty()
                                    }
                                }
                            })
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pair ->
                    val (queryResult, pagination) = pair
                    // CompositeDisposable.remove also disposes the page request, so a page of the
                    // old query cannot land after this list.
                    pageDisposable?.let { disposables.remove(it) }
                    pageDisposable = null
                    view.showOffers(queryResult, pagination)
                }, { t ->
                    view.isVersionWarningShown(ErrorHandler.fromThrowable(t))
                })

        disposables += searchDisposable
    }

    override fun searchOffers(query: String, offset: Int) {
        val searchDisposable = repository.searchWallets(query, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Function<Throwable, ObservableSource<Pair<List<Offer>, OffsetPagination>>> {
                    when (it) {
                        is InterruptedIOException -> Observable.empty()

                        else -> {
                            view.showPageError(
                                    ErrorHandler.fromThrowable(it),
                                    OffsetPagination(offset + 1)
                            )
                            Observable.empty()
                        }
                    }
                })
                .subscribe({
                    val (queryResult, pagination) = it
                    view.appendOffers(queryResult, pagination)
                }, {
                    view.showPageError(
                            ErrorHandler.fromThrowable(it),
                            OffsetPagination(offset + 1)
                    )
                })
        pageDisposable = searchDisposable
        disposables += searchDisposable
    }
}
