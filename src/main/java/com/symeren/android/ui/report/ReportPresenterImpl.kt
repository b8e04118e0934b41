/*
 * Posts a report through the repository off the main thread and reports the outcome to the view.
 * Each submit shows loading, runs postReport on the io scheduler and switches to the main thread.
 * It then hides loading before calling showResult or showError. Every subscription goes into one
 * CompositeDisposable, which dispose() clears.
 */
package com.symeren.android.ui.report

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ReportPresenterImpl(private val mainRepository: MainRepository,
                          val view: ReportContract.ReportView)
    : ReportContract.ReportPresenter {

    private val disposables = CompositeDisposable()

    /**
     * clear() disposes the current subscriptions but leaves the composite usable, so later submits
     * can still add to it.
     */
    override fun dispose() = disposables.clear()

    override fun submitReport(text: String, type: String, itemId: Int) {
        view.showLoading()

        disposables.add(mainRepository.postReport(text, type, itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : io.reactivex.observers.DisposableCompletableObserver() {
                    override fun onComplete() {
                        view.hideLoading()
                        // The id passed back is the itemId given to submitReport, not a value from
                        // the server.
                        view.showResult(itemId)
                    }

                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        view.showError(ErrorHandler.toErrorObject(e))
                    }
                }))
    }
}
