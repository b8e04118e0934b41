package com.symeren.android.ui.main.profile.following_places

import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.place.Business

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.e
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

/**
 * Loads followed-place lists and reports loaded places and errors to the view. Subscriptions are
 * kept in one CompositeDisposable.
 */
class FollowingPlacesPresenter(private val repository: ProfileRepository,
                               val view: FollowingPlacesContract.FollowingPlacesView) :
        FollowingPlacesContract.FollowingPlacesPresenter {

    private val disposables = CompositeDisposable()

    override fun showLoading() {
        disposables.a()
    }

    /**
     * Loads the followed places of the given userId. showLoading = false skips the progress view.
     */
    override fun setFollowing(userId: Int, showLoading: Boolean) {
        if (showLoading) {
            view.showLoading()
        }
        val subscription = repository.getUserFollowingPlaces(userId)
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .a { view.hideLoading() }
                .c(object : e<ArrayList<Business>>() {
                    override fun a(listOfPlaces: ArrayList<Business>) {
                        view.showPlaces(listOfPlaces)
                    }

                    // Any failure is mapped by ErrorHandler.fromThrowable before it reaches the
                    // view.
                    override fun onError(throwable: Throwable) {
                        view.isVersionWarningShown(ErrorHandler.fromThrowable(throwable))
                    }
                })
        // Kept so that all pending loads can be disposed together.
        disposables += subscription
    }

    /**
     * Same flow as setFollowing, but loads the signed-in user's list, so no id is needed.
     */
    override fun setLoading(showLoading: Boolean) {
        if (showLoading) {
            view.showLoading()
        }
        val subscription = repository.getMyFollowingPlaces()
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .a { view.hideLoading() }
                .c(object : e<ArrayList<Business>>() {
                    override fun a(listOfPlaces: ArrayList<Business>) {
                        view.showPlaces(listOfPlaces)
                    }

                    override fun onError(throwable: Throwable) {
                        view.isVersionWarningShown(ErrorHandler.fromThrowable(throwable))
                    }
                })
        disposables += subscription
    }
}
