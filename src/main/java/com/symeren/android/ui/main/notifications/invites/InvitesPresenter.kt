/*
 * Runs invite-notification requests from the repository on the IO scheduler and delivers their
 * results to the view on the main thread. Loading pages or new invites, accepting and declining
 * all follow the same path: show progress, subscribe, run a view callback in doFinally, then
 * report success or error to the view. Every subscription goes into one CompositeDisposable that
 * dispose clears, so pending results stop reaching the view once it is called.
 */
package com.symeren.android.ui.main.notifications.invites

import com.symeren.android.data.InviteRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.CursorPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class InvitesPresenter(private val repository: InviteRepository,
                       val view: InviteNotificationsContract.InviteNotificationsView)
  : InviteNotificationsContract.InviteNotificationsPresenter {

  /**
   * Holds all in-flight subscriptions; clear() disposes them but leaves the container usable for
   * later calls.
   */
  private val disposables = CompositeDisposable()

  /**
   * Results are routed by which cursor is set: only cursorAfter means new invites, and only
   * cursorBefore or neither means a page. If both are set, neither the success branch nor the
   * error branch calls the view; only the doFinally callback runs.
   */
  override fun loadNotifications(cursorBefore: Long?,
                             cursorAfter: Long?,
                             showProgress: Boolean) {
    // Progress is optional, but the doFinally callback below runs either way, after success, after
    // error or on disposal.
    if (showProgress) view.showLoading()
    val disposable =
    repository.getInvitesNotifications(cursorBefore, cursorAfter)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally { view.onCancel2() }
        .subscribe(
            { input ->
              val (invites, pagination) = input

              // For example, cursorBefore = null and cursorAfter = 42 lands here.
              if (cursorBefore == null && cursorAfter != null) {
                // Here are new invites
                view.onInvitesLoaded(invites)
              }
              // Both cursors null is treated as the first page, so cursorBefore is passed on as
              // null.
              if (cursorBefore != null && cursorAfter == null || cursorBefore == null && cursorAfter == null) {
                // Here are those that are fetched page by page
                view.onInvitesPageLoaded(invites, pagination, cursorBefore)
              }
            },
            { throwable ->
              if (cursorBefore == null && cursorAfter != null) {
                // Here are new invites
                view.onError(ErrorHandler.fromThrowable(throwable))
              }
              // The error path mirrors the success routing; the page error carries a
              // CursorPagination built from cursorBefore, which is null for the first page.
              if (cursorBefore != null && cursorAfter == null || cursorBefore == null && cursorAfter == null) {
                // Here are those that are fetched page by page
                view.onErrorWithPage(ErrorHandler.fromThrowable(throwable),
                    CursorPagination(cursorBefore))
              }
            }
        )
    disposables.add(disposable)
  }

  override fun dispose() {
    // Drops results still in flight, so no success or error callback reaches the view afterwards.
    disposables.clear()
  }

  /**
   * Only id is sent to the repository; position and resourceType are handed back to the view with
   * the result so it can update that row.
   */
  override fun acceptInvite(id: Int, position: Int, resourceType: ResourceType) {
    view.showActionProgress()
    val disposable =
    repository.acceptInvite(id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally { view.hideLoading() }
        .subscribe(
            {
              view.onResourceResult(position, resourceType, it)
            },
            { throwable ->
                  view.onAcceptError(ErrorHandler.fromThrowable(throwable))
            }
        )
    disposables.add(disposable)
  }

  /**
   * Only inviteId is sent to the repository; resourceId and resourceType are handed back to the
   * view on success.
   */
  override fun declineInvite(inviteId: Int, resourceId: Int, resourceType: ResourceType) {
    view.showActionProgress()
    val disposable =
    repository.declineInvite(inviteId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally { view.hideLoading() }
        .subscribe(
            {
              view.onResourceAccepted(inviteId, resourceId, resourceType)
            },
            { throwable ->
              view.onDeclineError(ErrorHandler.fromThrowable(throwable))
            }
        )
    disposables.add(disposable)
  }
}
