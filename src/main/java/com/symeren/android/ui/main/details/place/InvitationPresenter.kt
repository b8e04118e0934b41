/*
 * Turns the view's invitation actions into InviteRepository calls, each run on the io scheduler
 * with its result delivered on the Android main thread. Every action shows the loading indicator
 * first and hides it in doFinally, so it is hidden after success, after error, or when the
 * subscription is disposed. Subscriptions are gathered in one shared CompositeDisposable that
 * dispose() empties. Any error is mapped through ErrorHandler.fromThrowable before it reaches the
 * view.
 */
package com.symeren.android.ui.main.details.place

import com.symeren.android.data.InviteRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.response.HighlightedText
import io.reactivex.rxkotlin.plusAssign

import io.reactivex.functions.Consumer

class InvitationPresenter(
        private val repository: InviteRepository,
        val view: PlaceContract.PlaceView
) : PlaceContract.PlacePresenter {
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun dispose() {
        // clear() disposes the current subscriptions but leaves the container usable, so actions
        // started after this are still tracked instead of being disposed at once.
        disposables.clear()
    }

    override fun acceptRecommendation(placeId: Int) {
        view.showLoading()
        // The success value, a HighlightedText, goes to showPlaceResult together with the placeId;
        // errors go to showActionError.
        val subscription = repository.acceptInvite(placeId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(io.reactivex.functions.Action {
            view.hideLoading()
        })
                .subscribe(Consumer<HighlightedText> { view.showPlaceResult(placeId, it) }, Consumer<Throwable> { view.showActionError(ErrorHandler.fromThrowable(it)) })
        // Adding the subscription lets dispose() cancel a request that is still running.
        disposables += subscription
    }

    override fun declineRecommendation(placeId: Int) {
        view.showLoading()
        // The success callback is an Action, so this stream only signals completion and carries no
        // value; errors go to isVersionWarningShown.
        val subscription = repository.declineInvite(placeId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(io.reactivex.functions.Action {
            view.hideLoading()
        })
                .subscribe(io.reactivex.functions.Action { view.onCancel2() }, Consumer<Throwable> { view.isVersionWarningShown(ErrorHandler.fromThrowable(it)) })
        disposables += subscription
    }

    /**
     * Declines every invite for placeId. On success the view gets declineRecommendation.
     */
    override fun declineAllRecommendations(placeId: Int) {
        view.showLoading()
        val subscription = repository.declineAllPlaceInvites(placeId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(io.reactivex.functions.Action {
            view.hideLoading()
        })
                .subscribe(io.reactivex.functions.Action { view.declineRecommendation() }, Consumer<Throwable> { view.isVersionWarningShown(ErrorHandler.fromThrowable(it)) })
        disposables += subscription
    }
}
