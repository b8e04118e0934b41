/*
 * Runs the two requests behind the user tags screen: loading the user's tags and saving the chosen
 * tag ids through the repository. Each request runs on the io scheduler, delivers its result on
 * the main thread, and is added to one CompositeDisposable that dispose clears. Both follow the
 * same view sequence. hideLoading comes first and dismissLoading follows in every outcome. Success
 * then calls showTags or close, and failure passes the ErrorHandler-converted error to an error
 * callback.
 */
package com.symeren.android.ui.tags.preferences

import com.symeren.android.data.RecommendationRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.base2.Tag
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class UserTagsPresenterImpl(private val repository: RecommendationRepository,
                            val view: UserTagsContract.UserTagsView)
    : UserTagsContract.UserTagsPresenter {

    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun dispose() {
        // clear disposes every pending request but leaves the container usable, so loadTags or
        // saveTags can still add new requests afterwards.
        disposables.clear()
    }

    override fun loadTags() {
        view.hideLoading()

        disposables.add(repository.getUserTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ArrayList<Tag>>() {
                    override fun onError(e: Throwable) {
                        view.dismissLoading()
                        // Load failures go to isVersionWarningShown, which the activity uses to
                        // toast the error.
                        view.isVersionWarningShown(ErrorHandler.toErrorObject(e))
                    }

                    override fun onSuccess(tags: ArrayList<Tag>) {
                        view.dismissLoading()
                        view.showTags(tags)
                    }
                }))
    }

    override fun saveTags(tags: ArrayList<Tag>) {
        // Only the ids are sent, mapped here on the calling thread before the request starts. For
        // example, tags with ids 3 and 8 become [3, 8], and an empty selection sends an empty
        // list.
        val tagIds = tags.map { it.tagId }.toCollection(ArrayList())

        view.hideLoading()

        disposables.add(repository.saveTags(tagIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        view.dismissLoading()
                        // Success closes the screen, and the activity finishes itself in close.
                        view.close()
                    }

                    override fun onError(e: Throwable) {
                        view.dismissLoading()
                        view.onSaveError(ErrorHandler.toErrorObject(e))
                    }
                }))
    }
}
