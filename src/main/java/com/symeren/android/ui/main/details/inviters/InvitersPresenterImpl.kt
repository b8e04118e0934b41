/*
 * Runs invite requests from InviteRepository on the IO scheduler and delivers their results to the
 * InvitersView on the Android main thread. Each subscription is added to one CompositeDisposable,
 * so dispose cancels all pending requests together. Every request pairs a start indicator with a
 * doFinally that clears it, and errors are converted with ErrorHandler.fromThrowable before
 * reaching the view.
 */
package com.symeren.android.ui.main.details.inviters

import com.symeren.android.data.InviteRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.response.HighlightedText
import com.symeren.android.model.invite.InviteeInfo
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import com.symeren.android.ui.main.details.inviters.InvitersContract.InvitersPresenter
import com.symeren.android.ui.main.details.inviters.InvitersContract.InvitersView

class InvitersPresenterImpl(private val repository: InviteRepository,
                            val view: InvitersView) : InvitersPresenter {

    private val disposables = CompositeDisposable()

    /**
     * clear() cancels the current subscriptions but leaves the composite usable, so later calls
     * can still add and run requests.
     */
    override fun dispose() {
        disposables.clear()
    }

    /**
     * doFinally hides the dialog after success, error or disposal; inviteId is carried into
     * showInviteResult so the view can post it on the bus.
     */
    override fun acceptInvite(inviteId: Int) {
        view.showProgress()
        val disposable = repository.acceptInvite(inviteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { view.hideProgress() })
                .subscribe(Consumer<HighlightedText> { view.showInviteResult(inviteId, it) },
                        Consumer<Throwable> { view.showError(ErrorHandler.fromThrowable(it)) })
        disposables += disposable
    }

    /**
     * reset only decides whether the inline spinner is shown; onCancel2 runs at the end either
     * way. The requested offset goes to showInvites so the view can tell a first page from an
     * appended one.
     */
    override fun loadPlaceInviters(resourceId: Int, offset: Int, reset: Boolean) {
        if (reset) view.showLoading()
        // On failure the view gets OffsetPagination(0) for offset 0 and offset + 1 otherwise, e.g.
        // 20 becomes 21.
        val disposable = repository.getPlaceInvites(resourceId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { view.onCancel2() })
                .subscribe(Consumer<Pair<List<InviteeInfo>, OffsetPagination>> { view.showInvites(it.first, it.second, offset) },
                        Consumer<Throwable> { view.showErrorWithStatus(ErrorHandler.fromThrowable(it), OffsetPagination(if (offset == 0) offset else offset + 1)) })
        disposables += disposable
    }

    /**
     * Same flow as loadPlaceInviters, but the data comes from getEventInvites.
     */
    override fun loadEventInviters(resourceId: Int, offset: Int, reset: Boolean) {
        if (reset) view.showLoading()
        val disposable = repository.getEventInvites(resourceId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { view.onCancel2() })
                .subscribe(Consumer<Pair<List<InviteeInfo>, OffsetPagination>> { view.showInvites(it.first, it.second, offset) },
                        Consumer<Throwable> { view.showErrorWithStatus(ErrorHandler.fromThrowable(it), OffsetPagination(if (offset == 0) offset else offset + 1)) })
        disposables += disposable
    }
}
