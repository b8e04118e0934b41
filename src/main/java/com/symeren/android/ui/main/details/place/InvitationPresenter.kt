package com.symeren.android.ui.main.details.place

import com.symeren.android.data.InviteRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.response.HighlightedText

import io.reactivex.b.f

class InvitationPresenter(
        private val repository: InviteRepository,
        val view: PlaceContract.PlaceView
) : PlaceContract.PlacePresenter {
    private val disposables = io.reactivex.disposables.a_2()

    override fun showLoading() {
        disposables.a()
    }

    /**
     * Accepts the invite for placeId. On success the HighlightedText goes to showPlaceResult;
     * errors go to showActionError.
     */
    override fun loadPlace(placeId: Int) {
        view.showLoading()
        val subscription = repository.acceptInvite(placeId)
                .b(io.reactivex.f.a_2.b()).a(io.reactivex.a.b.a_2.a()).a(io.reactivex.b.a_2 {
            view.hideProgress()
        })
                .a(f<HighlightedText> { view.showPlaceResult(placeId, it) }, f<Throwable> { view.showActionError(ErrorHandler.fromThrowable(it)) })
        // Each request joins the shared disposables set, and showLoading calls a() on that set.
        io.reactivex.e.a_2.a(disposables, subscription)
    }

    /**
     * Declines the invite for placeId. Errors go to isVersionWarningShown, not showActionError.
     */
    override fun acceptRecommendation(placeId: Int) {
        view.showLoading()
        val subscription = repository.declineInvite(placeId)
                .b(io.reactivex.f.a_2.b()).a(io.reactivex.a.b.a_2.a()).b(io.reactivex.b.a_2 {
            view.hideProgress()
        })
                .a(io.reactivex.b.a_2 { view.onInviteDeclined() }, f<Throwable> { view.isVersionWarningShown(ErrorHandler.fromThrowable(it)) })
        io.reactivex.e.a_2.a(disposables, subscription)
    }

    /**
     * Declines every invite for placeId. On success the view gets showProgress.
     */
    override fun declineRecommendation(placeId: Int) {
        view.showLoading()
        val subscription = repository.declineAllPlaceInvites(placeId)
                .b(io.reactivex.f.a_2.b()).a(io.reactivex.a.b.a_2.a()).b(io.reactivex.b.a_2 {
            view.hideProgress()
        })
                .a(io.reactivex.b.a_2 { view.showProgress() }, f<Throwable> { view.isVersionWarningShown(ErrorHandler.fromThrowable(it)) })
        io.reactivex.e.a_2.a(disposables, subscription)
    }
}
