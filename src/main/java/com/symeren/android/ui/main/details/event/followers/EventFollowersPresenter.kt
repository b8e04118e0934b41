/*
 * Fetches one page of an event's followers from FollowRepository on the io scheduler and hands it
 * to a FollowersCallback on the main thread. loadFollowers may show the loading state first. When
 * the request ends, onCancel2 runs, followed by onFollowersLoaded or onError. Every subscription
 * joins one CompositeDisposable that dispose() clears, so calling dispose() stops pending results
 * from reaching the view.
 */
package com.symeren.android.ui.main.details.event.followers

import com.symeren.android.data.FollowRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.ui.main.details.event.followers.FollowersContract.FollowersCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import kotlin.Pair

class EventFollowersPresenter(private val repository: FollowRepository, val view: FollowersCallback) : FollowersContract.FollowersPresenter {

    private val disposables = CompositeDisposable()

    override fun loadFollowers(id: Int, offset: Int, isRefreshing: Boolean) {
        if (isRefreshing) view.showLoading()
        // onCancel2 runs on the main thread, just before the result reaches the view.
        val disposable = repository.getEventFollowers(id, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { view.onCancel2() }
                .subscribeWith(object : DisposableSingleObserver<Pair<List<Any>, OffsetPagination>>() {
                    override fun onSuccess(pair: Pair<List<Any>, OffsetPagination>) {
                        // The request offset is passed back so the view can tell a first page (0)
                        // from a later one.
                        view.onFollowersLoaded(pair.first, pair.second, offset)
                    }

                    override fun onError(e: Throwable) {
                        // Error pagination is built from the request offset: 0 stays 0, and any
                        // other n becomes n + 1, so 20 gives 21.
                        view.onError(ErrorHandler.toErrorObject(e), OffsetPagination(if (offset == 0) offset else offset + 1))
                    }
                })

        // Kept so showLoading() cancels in-flight loads.
        disposables += disposable
    }

    override fun dispose() = disposables.clear()

}
