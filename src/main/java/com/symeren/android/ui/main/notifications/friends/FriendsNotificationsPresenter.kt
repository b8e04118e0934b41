/*
 * Loads friend notifications from the repository on the IO scheduler and delivers them on the main
 * thread. Which view callback receives a result depends on which cursor is set. A since value
 * alone goes to onNotificationsLoaded, while a before value alone or neither goes to
 * onNotificationsPageLoaded or onErrorWithPage. A call with both set delivers no result or error,
 * though doFinally still runs onCancel2. Every subscription is held in one CompositeDisposable
 * that dispose clears.
 */
package com.symeren.android.ui.main.notifications.friends

import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.MainRepository
import com.symeren.android.model.pagination.CursorPagination

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class FriendsNotificationsPresenter(private val repository: MainRepository,
                                    val view: FriendNotificationsContract.FriendNotificationsView) : FriendNotificationsContract.FriendNotificationsPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    /**
     * before asks for older items than that cursor, and since asks for newer items.
     * activatedByUser decides whether the progress view is shown before the request starts.
     */
    override fun loadNotifications(before: Long?, since: Long?, activatedByUser: Boolean) {
        if (activatedByUser) {
            view.showLoading()
        }

        val friendNotificationsDisposable = repository.getFriendsNotifications(before, since)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.onCancel2()
                }
                .subscribe({
                    // The repository result destructures into the notification list and its cursor
                    // pagination.
                    val (listOfNotifications, cursor) = it

                    if (before == null && since != null) {
                        view.onNotificationsLoaded(listOfNotifications)
                    }

                    if ((before != null && since == null) //load more
                            || (before == null && since == null)) { //initial loading or pull to refresh
                        view.onNotificationsPageLoaded(listOfNotifications, cursor, before)
                    }
                }, {
                    if (before == null && since != null) {
                        view.onError(ErrorHandler.fromThrowable(it))
                        return@subscribe
                    }
                    if ((before != null && since == null)
                            || (before == null && since == null)) {
                        // Wrapping the failed before value in CursorPagination lets the paginator
                        // retry from the same point.
                        view.onErrorWithPage(ErrorHandler.fromThrowable(it), CursorPagination(before))
                        return@subscribe
                    }
                })
        // Registered so that dispose cancels the request if the view goes away first.
        disposables += friendNotificationsDisposable
    }
}
