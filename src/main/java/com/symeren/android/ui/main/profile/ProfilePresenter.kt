/*
 * Loads the profile and its activity list through the repository on the io scheduler and hands the
 * results to the view on the main thread. setFollowing fetches the profile and one activity page
 * together and shows them as one result. setUnfollowing fetches only activities and picks a view
 * method based on which cursors were given. Every subscription is kept in one CompositeDisposable,
 * so dispose cancels any load still running.
 */
package com.symeren.android.ui.main.profile

import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.model.user.User
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class ProfilePresenter(private val profileRepository: ProfileRepository,
                       val profileView: ProfileContract.ProfileDataView) : ProfileContract.ProfileFollowActions {

    /**
     * Every request is added here so that dispose can cancel all in-flight loads with one
     * call.
     */
    private val disposable = CompositeDisposable()

    /**
     * clear, unlike dispose, leaves the container usable, so loads started after this call are
     * still tracked and cancellable.
     */
    override fun dispose() {
        disposable.clear()
    }

    override fun setFollowing(cursorBefore: Long?, cursorAfter: Long?) {
        // zip subscribes to both requests and emits only when both succeed. If either fails, the
        // error callback runs once and no partial data reaches the view.
        disposable.add(Single
                .zip(profileRepository.loadProfile(),
                        profileRepository.getMyActivities(cursorBefore, cursorAfter),
                        BiFunction<User, Pair<List<BaseModel>, CursorPagination>, Triple<User, List<BaseModel>, CursorPagination>> { user, (items, cursorPagination) ->
                            Triple(user, items, cursorPagination)
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ profileView.showProfile(it.first, it.second, it.third) },
                        { profileView.showError(ErrorHandler.fromThrowable(it)) }))
    }

    override fun setUnfollowing(cursorBefore: Long?, cursorAfter: Long?) {
        // On failure, showErrorDetails receives a CursorPagination built only from the
        // cursorBefore that was requested.
        disposable.add(profileRepository.getMyActivities(cursorBefore, cursorAfter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (items, cursorPagination) ->
                    if (cursorBefore == null && cursorAfter == null || cursorBefore != null && cursorAfter == null) {
                        // No cursors, or only cursorBefore, passes the items with their pagination
                        // to showFollowersPage.
                        profileView.showFollowersPage(items, cursorPagination)
                    }
                    // Only cursorAfter passes the bare items to showFollowers. With both cursors
                    // set, neither branch runs and the view gets nothing.
                    if (cursorBefore == null && cursorAfter != null) {
                        profileView.showFollowers(items)
                    }
                }, { profileView.showErrorDetails(ErrorHandler.fromThrowable(it), CursorPagination(cursorBefore = cursorBefore)) }))
    }
}
