/*
 * Loads recommended tags for the tag-picking screen: the repository call runs on the IO scheduler
 * and its result is delivered on the main thread. The view is told to show loading first, then to
 * hide it and show either the tags or an error object. The subscription is kept in a composite so
 * that dispose can cancel it.
 */
package com.symeren.android.ui.personalization.tags

import com.symeren.android.data.RecommendationRepository
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.base2.Tag
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class PersonalizationTagsPresenter(
    private val repository: RecommendationRepository,
    private val authRepository: UserSessionRepository,
    val view: TagsContract.TagsView
) : TagsContract.TagsPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear cancels pending loads but leaves the composite usable, so loadTags can still be
        // called afterward.
        disposables.clear()
    }

    fun loadTags() {
        view.showLoading()
        disposables.add(
            repository.getRecommendedTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ArrayList<Tag>>() {
                    override fun onSuccess(tags: ArrayList<Tag>) {
                        view.hideLoading()
                        view.showTags(tags)
                    }

                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        view.showErrorMessage(ErrorHandler.toErrorObject(e))
                    }

                })
        )
    }

}
