/*
 * Fetches one page of a place's friend followers on the IO scheduler and delivers it to the view
 * on the main thread. Each loadFriendFollowers call can first show a loading state.
 * onFriendsLoaded or onError then runs, and after it, or on disposal, doFinally calls
 * view.onCancel2. All subscriptions share one CompositeDisposable.
 */
package com.symeren.android.ui.main.details.place.followers.friends

import com.symeren.android.data.FollowRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.plusAssign

class PlaceFriendFollowersPresenter(
        private val repository: FollowRepository,
        val view: FriendsContract.FriendsCallback)
    : FriendsContract.FriendsListener {

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun loadFriendFollowers(placeId: Int, offset: Int, loadingInProgress: Boolean) {

        if (loadingInProgress)
            view.showLoading()

        val subscription = repository
                .getPlaceFriends(placeId, offset)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(io.reactivex.functions.Action { view.onCancel2() })
                .subscribeWith(object : DisposableSingleObserver<Pair<List<Any>, OffsetPagination>>() {
                    public override fun onSuccess(pair: Pair<List<Any>, OffsetPagination>) {
                        // The requested offset is passed back so the view can tell a first page
                        // (0) from an appended one.
                        view.onFriendsLoaded(pair.first, pair.second, offset)
                    }

                    public override fun onError(e: Throwable) {
                        // On failure the view gets a pagination built from the offset: 0 stays 0,
                        // while 40 becomes 41.
                        val offsetPagination = OffsetPagination(if (offset == 0) offset else offset + 1)
                        view.onError(ErrorHandler.toErrorObject(e), offsetPagination)
                    }
                })
        // Keeps the subscription so it is cancelled together with the presenter.
        disposables += subscription
    }

    // Cancels the running requests.
    override fun dispose() {
        disposables.clear()
    }
}
