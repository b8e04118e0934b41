/*
 * Drives the feed screen by running repository calls on the io scheduler and delivering their
 * results on the Android main thread, where each success or ErrorHandler-mapped failure goes to
 * the matching view method. Every subscription goes into one CompositeDisposable, so dispose stops
 * all pending ones together. refresh starts no request: it only asks the session repository
 * whether a user is logged in and switches the view state. Only loadPage shows and hides a loading
 * indicator.
 */
package com.symeren.android.ui.main.feed

import com.symeren.android.data.MainRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.CursorPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FeedPresenterImpl(private val repository: MainRepository,
                    private val authRepository: UserSessionRepository,
                    private val purchaseRepository: PurchaseRepository,
                    val view: FeedContract.FeedView) : FeedContract.FeedPresenter {

    /**
     * Holds every in-flight request so showLoading can drop them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * CompositeDisposable.clear disposes everything held but leaves the container usable, so loads
     * started after this call still run.
     */
    override fun dispose() {
        disposables.clear()
    }

    override fun refresh() {
       if(authRepository.isLoggedIn()) {
           view.showLoggedInState()
       } else {
           view.showLoggedOutState()
       }
    }

    override fun loadPage(businessKey: Int) {
        view.showLoading()

        disposables.add(purchaseRepository.buyOffer(businessKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideLoading() }
                .subscribe( {
                    view.showFeedItem(it)
                }, {
                    view.showError(ErrorHandler.fromThrowable(it))
                }))
    }

    override fun loadFeedFor(cursor: Long?, filter: String?) {
        disposables.add(repository
                .getFeed(cursor, filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {(l, c) ->
                    view.showFeed(cursor, l, c)
                }, {
                    // On failure the requested cursor is wrapped in CursorPagination and handed to
                    // showPagedError along with the error.
                    view.showPagedError(ErrorHandler.fromThrowable(it), CursorPagination(cursor))
                }))
    }

    override fun loadNextPage() {
        disposables.add(repository
                .getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The result is a pair whose two parts are passed to showNotifications as
                    // separate arguments.
                    view.showNotifications(it.first, it.second)
                }, {
                    view.showNotificationsError(ErrorHandler.fromThrowable(it))
                }))
    }
}
