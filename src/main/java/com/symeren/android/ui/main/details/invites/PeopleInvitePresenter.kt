/*
 * Connects the invite screen's view to InviteRepository. Two methods send an invite, one for a
 * place and one for an event, and two load a page of people for a place or an event. Each request
 * runs on the io scheduler and delivers its result on the Android main thread. Every subscription
 * goes into one CompositeDisposable that dispose clears.
 */
package com.symeren.android.ui.main.details.invites

import com.symeren.android.data.InviteRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class PeopleInvitePresenter(private val repository: InviteRepository, val view: InvitesContract.InvitesView) : InvitesContract.InvitesPresenter {

    /**
     * Holds every subscription made below. Clearing it in dispose stops pending requests, so their
     * results are no longer delivered to the view.
     */
    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun updateInviteStatus(placeId: Int, inviteeId: Int, position: Int) {
        // Progress is shown before subscribing and hidden in doFinally, so it is removed after
        // success, after failure and after disposal.
        view.showProgress()
        // On success the returned invitee goes to showInvite. On failure the error is sent back
        // with the row position, so the view can tie it to that one row.
        val disposable = repository.inviteToPlace(placeId, inviteeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgress() }
                .subscribe(
                        { invitee -> view.showInvite(invitee) },
                        { e -> view.showErrorForPosition(ErrorHandler.fromThrowable(e), position) }
                )
        disposables += disposable
    }

    override fun setInviteAccepted(placeId: Int, offset: Int, isRefresh: Boolean) {
        // The loading state is shown only on a refresh; paged loads skip it, while onCancel2 runs
        // in doFinally on every outcome.
        if (isRefresh) view.showLoading()
        // Success destructures the result into invitees and page and passes along the requested
        // offset. On failure the view gets an OffsetPagination built from the offset: 0 stays 0,
        // while 20 becomes 21.
        val disposable = repository.getPlacePeople(placeId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.onCancel2() }
                .subscribe(
                        { (invitees, page) -> view.showInvites(invitees, page, offset) },
                        { e -> view.showErrorWithStatus(ErrorHandler.fromThrowable(e), OffsetPagination(if (offset == 0) offset else offset + 1)) }
                )
        disposables += disposable
    }


    //#################################################
    //########### Event Invites
    //#################################################

    override fun removeInvite(eventId: Int, inviteeId: Int, position: Int) {
        // Same flow as updateInviteStatus, but the invite goes through inviteToEvent for an event.
        view.showProgress()
        val disposable = repository.inviteToEvent(eventId, inviteeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgress() }
                .subscribe(
                        { invitee -> view.showInvite(invitee) },
                        { e -> view.showErrorForPosition(ErrorHandler.fromThrowable(e), position) }
                )
        disposables += disposable
    }

    override fun declineInvite(eventId: Int, offset: Int, isRefresh: Boolean) {
        // Event version of setInviteAccepted. It reads from getEventPeople and handles refresh and
        // the error offset the same way.
        if (isRefresh) view.showLoading()
        val disposable = repository.getEventPeople(eventId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.onCancel2() }
                .subscribe(
                        { (invitees, page) -> view.showInvites(invitees, page, offset) },
                        { e -> view.showErrorWithStatus(ErrorHandler.fromThrowable(e), OffsetPagination(if (offset == 0) offset else offset + 1)) }
                )
        disposables += disposable
    }


}
