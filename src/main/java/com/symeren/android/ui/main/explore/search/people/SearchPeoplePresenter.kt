/*
 * Runs people searches against the repository on the IO scheduler and delivers each result or
 * error to the view on the main thread. search loads page 0 and passes its rows to showUsers,
 * while loadPage requests a later page and has the view append its rows. Every subscription is
 * held in one CompositeDisposable, which dispose clears.
 */
package com.symeren.android.ui.main.explore.search.people

import com.symeren.android.data.SearchRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.user.User
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.InterruptedIOException

class SearchPeoplePresenter(private val repository: SearchRepository,
                            val view: SearchPeopleContract.SearchPeopleView)
            : SearchPeopleContract.SearchPeoplePresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear, unlike dispose, leaves the container usable, so later searches can still register
        // their subscriptions.
        disposables.clear()
    }

    override fun search(query: String) {
        // A new search always starts from page 0. Earlier subscriptions are disposed first.
        disposables.clear()
        val subscription = repository.searchPeople(query, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Function {
                    // An InterruptedIOException is dropped without notifying the view; any other
                    // failure is reported, and the stream then completes empty.
                    if (it !is InterruptedIOException) {
                        view.showError(ErrorHandler.fromThrowable(it))
                    }
                    Maybe.empty()
                })
                .subscribe({ view.showUsers(it.first, it.second) }
                , { view.showError(ErrorHandler.fromThrowable(it)) })

        disposables += subscription
    }

    override fun loadPage(text: String, page: Int) {
        // Page loads do not clear earlier subscriptions, so several can be pending at once until
        // the next search clears them.
        val subscription = repository.searchPeople(text, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Function {
                    if (it !is InterruptedIOException) {
                        // A failed page reports the next page number; for example, a failure on
                        // page 3 passes OffsetPagination(4).
                        view.showPagedError(ErrorHandler.fromThrowable(it), OffsetPagination(page + 1))
                    }
                    Maybe.empty()
                })
                .subscribe({ view.appendUsers(it.first, it.second) }
                , { view.showPagedError(ErrorHandler.fromThrowable(it), OffsetPagination(page + 1)) })

        disposables += subscription
    }
}
