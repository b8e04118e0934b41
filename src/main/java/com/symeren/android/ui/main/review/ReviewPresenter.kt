/*
 * Loads a place's reviews from the repository on an IO thread and delivers the results or errors
 * to the view on the main thread. Each subscription is tracked so that dispose can cancel them
 * all.
 */
package com.symeren.android.ui.main.review

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class ReviewPresenter(
        private val repository: MainRepository,
        val view: ReviewContract.ReviewView
) : ReviewContract.ReviewPresenter {

    private val compositeDisposable = CompositeDisposable()

    override fun dispose() {
        compositeDisposable.dispose()
    }

    override fun loadReviews(placeId: Int, offset: Int, showProgress: Boolean) {
        if (showProgress) view.showLoading()

        // onCancel2 runs after both success and error.
        compositeDisposable += repository.getPlaceReviews(placeId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { view.onCancel2() }
                .subscribe({ view.showReviews(it.first, it.second, offset) }, {
                    // An offset of 0 stays 0, and any other offset is passed on plus one, so 20
                    // becomes 21.
                    view.showError(ErrorHandler.fromThrowable(it), OffsetPagination(if (offset == 0) offset else offset + 1))
                })
    }
}
