/*
 * Loads a public profile together with its activity feed, pages further activities, and blocks or
 * unblocks users, pushing each result to the view. A full load zips the profile request with the
 * first page at offset 0, looked up by name in onSearch and by id in onFollowToggled. Both first
 * cancel any pending next page. onItemClicked fetches later pages and is the only place that sets
 * pageDisposable. Requests subscribe on the io scheduler and deliver results and errors on the
 * main thread.
 */
package com.symeren.android.ui.main.profile.public_profile

import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.ProfileRepository
import com.symeren.android.model.base.impl.PublicProfile
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlin.Pair
import kotlin.Triple

/**
 * Every request is added to disposables. dispose clears them, disposing every pending request
 * without touching the view.
 */
class PublicProfilePresenter(
        private val repository: ProfileRepository,
        val view: PublicProfileContract.PublicProfileView
) : PublicProfileContract.PublicProfilePresenter {

    /**
     * Packs the profile and the (items, pagination) pair into one Triple so subscribe can
     * destructure it into showProfile's three arguments.
     */
    private object ProfileTripleCombiner {

        fun combine(
                publicProfile: PublicProfile,
                pair: Pair<List<BaseModel>, OffsetPagination>)
                : Triple<PublicProfile, List<BaseModel>, OffsetPagination>
                = Triple(publicProfile, pair.first, pair.second)
    }

    /**
     * Same packing, used by the by-name load.
     */
    private object ProfileNameTripleCombiner {

        fun combine(
                publicProfile: PublicProfile,
                pair: Pair<List<BaseModel>, OffsetPagination>)
                : Triple<PublicProfile, List<BaseModel>, OffsetPagination>
                = Triple(publicProfile, pair.first, pair.second)
    }

    private val disposables = CompositeDisposable()
    // The pending next page, dropped when the profile and its first page load again.
    private var pageDisposable: Disposable? = null

    override fun dispose() {
        // clear, unlike dispose, leaves the composite usable, so requests made afterwards are
        // still tracked.
        disposables.clear()
    }

    /**
     * Profile and first page (offset 0) load in parallel. zip emits only when both succeed; either
     * failure ends in showProfileError. hideLoading runs on success or error, before the view is filled (it
     * clears the paging state that showProfile sets), even when isShowingLoading was false.
     */
    override fun onSearch(userName: String, isShowingLoading: Boolean) {
        // Cancels an in-flight page so its result cannot reach showPosts after the fresh profile
        // replaces the feed.
        pageDisposable?.dispose()
        if (isShowingLoading) view.showLoading()
        // Explicit type arguments let the BiFunction lambda's parameter types be inferred.
        Single.zip<PublicProfile, Pair<List<BaseModel>, OffsetPagination>,
                Triple<PublicProfile, List<BaseModel>, OffsetPagination>>(
                repository.getPublicProfile(userName),
                repository.getUserActivitiesByName(userName, 0),
                BiFunction { publicProfile, pair -> ProfileNameTripleCombiner.combine(publicProfile, pair) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ -> view.hideLoading() }
                .subscribe({ (first, second, third) -> view.showProfile(first, second, third) },
                        {
                            // A failure of either request goes through ErrorHandler.fromThrowable
                            // to showFollowError.
                            e ->
                            view.showFollowError(ErrorHandler.fromThrowable(e))
                        })
                .apply { disposables.add(this) }
    }

    /**
     * Calls blockUser; doFinally hides the progress dialog after the success or error callback, or
     * when the request is disposed.
     */
    override fun onPageSelected(userId: Int) {
        view.showProgressDialog()
        repository.blockUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgressDialog() }
                .subscribe(
                        { view.onBlockUserSuccess() }, { e -> view.showReportError(ErrorHandler.fromThrowable(e)) }
                )
                .apply { disposables.add(this) }
    }

    /**
     * Fetches the page at offset for userId. The subscription goes into disposables and into
     * pageDisposable, so a profile reload can cancel just this request. A second call overwrites
     * the reference, leaving only the newest page cancellable that way.
     */
    override fun onItemClicked(userId: Int, offset: Int) {
        repository.getUserActivities(userId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (first, second) -> view.showPosts(first, second) },
                        { e -> view.showFollowError2(ErrorHandler.fromThrowable(e)) })
                .apply { disposables.add(this); pageDisposable = this }
    }

    /**
     * Same flow as onSearch, but looks the profile up by id and loads its first page with
     * getUserActivities.
     */
    override fun onFollowToggled(userId: Int, isShowingLoading: Boolean) {
        pageDisposable?.dispose()
        if (isShowingLoading) view.showLoading()
        Single.zip<PublicProfile, Pair<List<BaseModel>, OffsetPagination>,
                Triple<PublicProfile, List<BaseModel>, OffsetPagination>>(
                repository.getPublicProfileWithUserId(userId),
                repository.getUserActivities(userId, 0),
                BiFunction { publicProfile, pair -> ProfileTripleCombiner.combine(publicProfile, pair) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { _, _ -> view.hideLoading() }
                .subscribe({ (first, second, third) -> view.showProfile(first, second, third) },
                        {
                            e ->
                            view.showFollowError(ErrorHandler.fromThrowable(e))
                        })
                .apply { disposables.add(this) }
    }

    /**
     * Mirrors onPageSelected with unblockUser, reporting through onUnblockUserSuccess or
     * showBlockError.
     */
    override fun onRemoveItem(userId: Int) {
        view.showProgressDialog()
        repository.unblockUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgressDialog() }
                .subscribe(
                        { view.onUnblockUserSuccess() }, { error -> view.showBlockError(ErrorHandler.fromThrowable(error)) }
                )
                .apply { disposables.add(this) }
    }
}
