/*
 * Fetches news details on the IO scheduler and delivers them on the main thread. A result list
 * goes to showNews, and a failure is converted to an ErrorObject for isVersionWarningShown.
 * Subscriptions are collected so that dispose can cancel pending loads.
 */
package com.symeren.android.ui.main.details.news

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.observers.DisposableSingleObserver

class NewsDetailsPresenter(
        private val repository: MainRepository,
        val view: NewsContract.NewsView
) : NewsContract.NewsPresenter {
    private val disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()

    override fun dispose() {
        // clear, unlike dispose, leaves the composite usable for later loads.
        disposables.clear()
    }

    override fun loadNews(id: Int) {
        // Each call starts a new subscription without cancelling earlier ones, so overlapping
        // loads report in completion order.
        repository.getNewsDetails(id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Any>>() {
                    override fun onSuccess(result: List<Any>) {
                        view.showNews(result)
                    }

                    override fun onError(e: Throwable) {
                        ErrorHandler.toErrorObject(e).let(view::isVersionWarningShown)
                    }
                })
                .let(disposables::add)
    }
}
