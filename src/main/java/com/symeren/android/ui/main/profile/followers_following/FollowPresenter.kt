/*
 * Loads one user's follow list from FollowRepository on the IO scheduler and hands it to
 * FollowersView on the main thread. The two loaders share one pipeline and differ only in the
 * repository call: setFollowing uses getUserFollowees and setFollowed uses getUserFollowers. Each
 * optionally shows progress first and always ends with onCancel2 from doFinally.
 */
package com.symeren.android.ui.main.profile.followers_following

import com.symeren.android.data.FollowRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class FollowPresenter(private val repository: FollowRepository,
                      val view: FollowersContract.FollowersView) : FollowersContract.FollowersActions {

    /**
     * Cleared through dispose; each disposed request still runs its doFinally, so onCancel2
     * fires for it.
     */
    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    /**
     * isProgressVisible is false for pull-to-refresh, where the swipe indicator already shows
     * activity; onCancel2 runs either way.
     */
    override fun setFollowing(userId: Int, isProgressVisible: Boolean) {
        if (isProgressVisible) {
            view.showLoading()
        }
        disposables.add(repository.getUserFollowees(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.onCancel2() }
                .subscribeWith(object : DisposableSingleObserver<List<Any>>() {
                    override fun onSuccess(list: List<Any>) {
                        // The List<Any> goes to the view as it is, and the view replaces all
                        // adapter items with it.
                        view.showFollowerList(list)
                    }

                    override fun onError(e: Throwable) {
                        // Failures are turned into an ErrorObject, whose type decides whether the
                        // view shows a placeholder or a toast.
                        view.isVersionWarningShown(ErrorHandler.toErrorObject(e))
                    }
                }))
    }

    override fun setFollowed(userId: Int, isProgressVisible: Boolean) {
        if (isProgressVisible) {
            view.showLoading()
        }
        disposables.add(repository.getUserFollowers(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.onCancel2() }
                .subscribeWith(object : DisposableSingleObserver<List<Any>>() {
                    override fun onSuccess(list: List<Any>) {
                        view.showFollowerList(list)
                    }

                    override fun onError(e: Throwable) {
                        view.isVersionWarningShown(ErrorHandler.toErrorObject(e))
                    }
                }))
    }

}
