/*
 * Loads one page of people from the repository on the IO scheduler and delivers the result to the
 * view on the Android main thread. Each subscription is kept so dispose can cancel loads that are
 * still running.
 */
package com.symeren.android.ui.main.explore.people

import com.symeren.android.data.ExploreRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.rxkotlin.plusAssign

class ExplorePeoplePresenter(private val repository: ExploreRepository, val view: PeopleContract.PeopleView) :
    PeopleContract.PeoplePresenter {

    /**
     * clear cancels the held subscriptions but leaves the container usable, so later loads still
     * work.
     */
    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun loadPeople(offset: Int, showProgress: Boolean) {
        if (showProgress) {
            view.showLoading()
        }
        val disposable = repository.getExplorePeople(offset)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(Action { view.onCancel2() })
            .subscribe(
                { list ->
                    view.showPeople(list.first, list.second, offset)
                },
                { error ->
                    view.showError(ErrorHandler.toErrorObject(error),
                        OffsetPagination(if (offset == 0) offset else offset + 1))
                })
        disposables += disposable
    }
}
