/*
 * Fetches one page of the friends who follow an event on the io scheduler and passes the result to
 * a FriendsCallback on the main thread. Each loadFriendFollowers call may show loading first. When
 * the request ends, the view gets onCancel2 and then onFriendsLoaded or onError. All subscriptions
 * share one CompositeDisposable, which dispose() clears to stop results from loads still in
 * flight.
 */
package com.symeren.android.ui.main.details.event.followers.friends

import com.symeren.android.data.FollowRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.ui.main.details.event.followers.friends.FriendsContract.FriendsCallback
import com.symeren.android.ui.main.details.event.followers.friends.FriendsContract.FriendsPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import kotlin.Pair

class EventFriendsPresenter(private val repository: FollowRepository, val view: FriendsCallback) : FriendsPresenter {


    private val disposables = CompositeDisposable()

    /**
     * clear() disposes pending loads but leaves the container usable for later calls.
     */
    override fun dispose() = disposables.clear()

    override fun loadFriendFollowers(id: Int, offset: Int, isRefreshing: Boolean) {
        if (isRefreshing) view.showLoading()
        val disposable = repository.getEventFriends(id, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { view.onCancel2() }
                .subscribeWith(object : DisposableSingleObserver<Pair<List<Any>, OffsetPagination>>() {
                    override fun onSuccess(pair: Pair<List<Any>, OffsetPagination>) {
                        view.onFriendsLoaded(pair.first, pair.second, offset)
                    }

                    override fun onError(e: Throwable) {
                        // A failed first page reports offset 0, and any later offset n reports n +
                        // 1, so a failure at 10 yields OffsetPagination(11).
                        view.onError(ErrorHandler.toErrorObject(e), OffsetPagination(if (offset == 0) offset else offset + 1))
                    }
                })

        // Collected so showLoading() cancels pending loads.
        disposables += disposable
    }
}
