package com.symeren.android.ui.tags.preferences

import com.symeren.android.data.RecommendationRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.base2.Tag
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.c
import io.reactivex.observers.e
import io.reactivex.schedulers.Schedulers

/**
 * Both requests call view.hideLoading before subscribing. Each callback calls dismissLoading
 * before reporting, on success and on error alike.
 */
class UserTagsPresenterImpl(private val repository: RecommendationRepository,
                            val view: UserTagsContract.UserTagsView)
    : UserTagsContract.UserTagsPresenter {

    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun dispose() {
        disposables.a()
    }

    override fun loadTags() {
        view.hideLoading()

        disposables.add(repository.getUserTags()
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .subscribeWith(object : e<ArrayList<Tag>>() {
                    override fun onError(e: Throwable) {
                        view.dismissLoading()
                        // Load failures go through isVersionWarningShown, which the activity shows
                        // with the same toast as save errors.
                        view.isVersionWarningShown(ErrorHandler.toErrorObject(e))
                    }

                    override fun onSuccess(tags: ArrayList<Tag>) {
                        view.dismissLoading()
                        view.showTags(tags)
                    }
                }))
    }

    override fun saveTags(tags: ArrayList<Tag>) {
        // Only ids are sent, in list order. Duplicate tags give duplicate ids.
        val tagIds = tags.map { it.tagId }.toCollection(ArrayList())

        view.hideLoading()

        disposables.add(repository.saveTags(tagIds)
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .subscribeWith(object : c() {
                    // The screen closes only after a successful save. On error it stays open, so
                    // the user can tap Done again.
                    override fun onComplete() {
                        view.dismissLoading()
                        view.close()
                    }

                    override fun onError(e: Throwable) {
                        view.dismissLoading()
                        view.onSaveError(ErrorHandler.toErrorObject(e))
                    }
                }))
    }
}
