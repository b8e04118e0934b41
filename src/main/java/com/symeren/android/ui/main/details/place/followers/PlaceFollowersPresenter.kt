/*
 * Fetches one page of a place's followers from the repository on the IO scheduler and delivers the
 * result to the view on the main thread. Each loadFollowers call can first show a loading state,
 * then subscribes once. After onSuccess or onError, and also on disposal, doFinally calls
 * view.onCancel2. Every subscription goes into one CompositeDisposable, so dispose cancels all
 * that are still running.
 */
package com.symeren.android.ui.main.details.place.followers

import com.symeren.android.data.FollowRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.observers.DisposableSingleObserver

class PlaceFollowersPresenter(
        private val repository: FollowRepository,
        val view: FollowersContract.FollowersCallback)
    : FollowersContract.FollowersListener {

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun loadFollowers(placeId: Int, offset: Int, loadingInProgress: Boolean) {
        if (loadingInProgress)
            view.showLoading()

        val subscription = repository
                .getPlaceFollowers(placeId, offset)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(io.reactivex.functions.Action { view.onCancel2() })
                .subscribeWith(object : DisposableSingleObserver<Pair<List<Any>, OffsetPagination>>() {
                    public override fun onSuccess(pair: Pair<List<Any>, OffsetPagination>) {
                        view.onFollowersLoaded(pair.first, pair.second, offset)
                    }

                    public override fun onError(e: Throwable) {
                        // The pagination sent with an error comes from the requested offset: 0
                        // stays 0, while a later offset such as 20 becomes 21.
                        val offsetPagination = OffsetPagination(if (offset == 0) offset else offset + 1)
                        view.onError(ErrorHandler.toErrorObject(e), offsetPagination)
                    }
                })
        disposables.add(subscription)
    }

    // Cancels the running requests.
    override fun dispose() {
        disposables.clear()
    }
}
