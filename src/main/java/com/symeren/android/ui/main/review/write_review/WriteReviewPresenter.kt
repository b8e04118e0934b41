/*
 * Sends a review through the repository and reports the outcome to the view. Each request
 * subscribes on the IO scheduler and delivers to the main thread, and the view shows loading
 * before and hides it on either outcome. Subscriptions collect in one composite that dispose()
 * clears all at once.
 */
package com.symeren.android.ui.main.review.write_review

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.ui.main.review.write_review.WriteReviewContract.WriteReviewView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers

class WriteReviewPresenter(
        private val repository: MainRepository, val view: WriteReviewView) : WriteReviewContract.Presenter {


    /**
     * Once disposed, a CompositeDisposable immediately disposes anything added later, so
     * submitReview after dispose delivers no callbacks.
     */
    private val disposables = CompositeDisposable()
    override fun dispose() {
        disposables.dispose()
    }

    override fun submitReview(placeId: Int, review: String, rating: Int) {
        view.showLoading()
        // subscribeOn moves the post to the IO scheduler. observeOn makes onComplete and onError
        // run on the main thread, where the view may touch its widgets.
        val disposable = repository.postComment(placeId, review, rating).subscribeOn(
                Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).
                subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        view.hideLoading()
                        view.onReviewSubmitted()
                    }

                    // Any failure is converted by ErrorHandler into an ErrorObject, and the view
                    // then chooses the toast from its type.
                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        view.showError(ErrorHandler.toErrorObject(e))
                    }
                })
        // Tracking the subscription lets dispose() cancel it if the screen is destroyed
        // mid-request.
        disposables.add(disposable)
    }
}
