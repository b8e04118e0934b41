/*
 * Loads a followed-places list off the main thread and hands either the result or the error to the
 * view. setFollowing fetches a given user's places and setLoading fetches the current user's; both
 * use the same pipeline. Each adds its subscription to a CompositeDisposable, which dispose
 * clears.
 */
package com.symeren.android.ui.main.profile.following_places

import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.place.Business

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class FollowingPlacesPresenter(private val repository: ProfileRepository,
                               val view: FollowingPlacesContract.FollowingPlacesView) :
        FollowingPlacesContract.FollowingPlacesPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear() disposes running loads but leaves the container usable for later calls.
        disposables.clear()
    }

    override fun setFollowing(userId: Int, showLoading: Boolean) {
        if (showLoading) {
            view.showLoading()
        }
        // The request runs on the io scheduler and results arrive on the main thread; doFinally
        // hides loading after either success or error.
        val subscription = repository.getFollowingPlaces(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideLoading() }
                .subscribeWith(object : DisposableSingleObserver<ArrayList<Business>>() {
                    override fun onSuccess(listOfPlaces: ArrayList<Business>) {
                        view.showPlaces(listOfPlaces)
                    }

                    override fun onError(throwable: Throwable) {
                        // The error is converted into an ErrorObject by ErrorHandler before it
                        // reaches the view.
                        view.isVersionWarningShown(ErrorHandler.fromThrowable(throwable))
                    }
                })
        disposables += subscription
    }

    override fun setLoading(showLoading: Boolean) {
        if (showLoading) {
            view.showLoading()
        }
        // Same pipeline as setFollowing, but without a user id.
        val subscription = repository.getMyFollowingPlaces()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideLoading() }
                .subscribeWith(object : DisposableSingleObserver<ArrayList<Business>>() {
                    override fun onSuccess(listOfPlaces: ArrayList<Business>) {
                        view.showPlaces(listOfPlaces)
                    }

                    override fun onError(throwable: Throwable) {
                        view.isVersionWarningShown(ErrorHandler.fromThrowable(throwable))
                    }
                })
        disposables += subscription
    }
}
