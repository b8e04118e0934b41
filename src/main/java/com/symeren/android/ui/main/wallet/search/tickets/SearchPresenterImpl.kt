/*
 * Drives ticket search for a view. One long-lived stream turns debounced query text into
 * first-page results that replace the list, while separate one-shot requests fetch later pages to
 * append. Results and failures from the repository reach the view on the main thread. Page
 * requests are tracked apart from the query stream, so starting a new query cancels any page still
 * loading, and dispose() cancels both groups.
 */
package com.symeren.android.ui.main.wallet.search.tickets

import com.symeren.android.data.SearchRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.ui.main.wallet.search.tickets.SearchTicketsContract.SearchTicketsPresenter
import com.symeren.android.ui.main.wallet.search.tickets.SearchTicketsContract.SearchTicketsView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

class SearchPresenterImpl(
    val repository: SearchRepository,
    val view: SearchTicketsView
) :
    SearchTicketsPresenter {

    private val disposables = CompositeDisposable()

    /**
     * Page-append requests, kept apart from the query stream so they can be cancelled on their
     * own.
     */
    private val pageDisposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
        pageDisposables.clear()
    }

    override fun bindSearchQuery(observable: Observable<CharSequence>) {
        val subscribe = observable
            .debounce(300, TimeUnit.MILLISECONDS)
            .map(ToStringMapper)
            .switchMap {
                pageDisposables.clear()
                repository.searchTickets(it, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext { throwable: Throwable ->
                        if (throwable !is InterruptedIOException) {
                            // Errors are absorbed inside switchMap so the outer query stream stays
                            // subscribed and later queries still run. An InterruptedIOException is
                            // dropped without telling the view, and either way the failed query
                            // yields no results.
                            view.isVersionWarningShown(
                                ErrorHandler.fromThrowable(
                                    throwable
                                )
                            )
                        }
                        Observable.empty<Pair<List<TicketSummary>, OffsetPagination>>()
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    view.showTickets(it.first, it.second)
                },
                { view.isVersionWarningShown(ErrorHandler.fromThrowable(it)) })

        disposables += subscribe
    }

    override fun searchTickets(query: String, page: Int) {
        val subscribe = repository.searchTickets(query, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { throwable: Throwable ->
                if (throwable !is InterruptedIOException) {
                    // Reports the failure with a pagination one past the requested offset; for
                    // example, a failed load at offset 20 reports OffsetPagination(21).
                    view.showPageError(ErrorHandler.fromThrowable(throwable), OffsetPagination(page + 1))
                }
                Observable.empty<Pair<List<TicketSummary>, OffsetPagination>>()
            }
            .subscribe(
                {
                    view.appendTickets(it.first, it.second)
                },
                { view.showPageError(ErrorHandler.fromThrowable(it), OffsetPagination(page + 1)) }
            )

        pageDisposables += subscribe
    }

}
