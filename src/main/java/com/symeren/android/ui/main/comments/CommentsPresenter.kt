/*
 * Connects the comments view to CommentRepository. Each operation starts a repository call on the
 * io scheduler, delivers the result on the main thread, and sends either the result or an error
 * mapped by ErrorHandler to a matching view method. Every subscription goes into one
 * CompositeDisposable, so dispose() cancels all in-flight work. postComment differs from the
 * others: it turns a stream of typed text into debounced searches for users to mention.
 */
package com.symeren.android.ui.main.comments

import com.symeren.android.data.CommentRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.user.User
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

class CommentsPresenter constructor(
        val repository: CommentRepository,
        val view: CommentsContract.CommentsView
) : CommentsContract.CommentsPresenter {

    private val disposables = CompositeDisposable()

    /**
     * clear disposes every subscription but leaves the container usable, so the presenter can
     * start new requests afterwards.
     */
    override fun dispose() {
        disposables.clear()
    }

    override fun likeComment(commentId: Int) {
        // showLoading3 is paired with hideLoading in doOnTerminate, so loading ends on both
        // success and error.
        view.showLoading3()
        val disposable = repository.deleteComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { view.hideLoading() }
                .subscribe({
                    view.showCount(commentId)
                }, {
                    view.showLoadMoreError(ErrorHandler.fromThrowable(it))
                })
        disposables.add(disposable)
    }

    override fun loadComments(resourceId: Int, offset: Int, resourceType: String, isInitialLoad: Boolean) {
        // Only the first page shows the loading state, but onCancel2 runs on every termination.
        if (isInitialLoad) view.showLoading()
        val disposable = repository.getComments(resourceType, resourceId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { view.onCancel2() }
                .subscribe({
                    view.showComments(it.first, it.second, offset)
                }, {
                    // A failed first page keeps offset 0; any other offset is advanced by one,
                    // e.g. offset 20 gives OffsetPagination(21).
                    val pagination = OffsetPagination(if (offset == 0) offset else offset + 1)
                    view.showPagingError(ErrorHandler.fromThrowable(it), pagination)
                })

        disposables.add(disposable)
    }

    override fun replyToComment(resourceId: Int, resourceType: String, text: String) {
        view.showLoading3()
        val disposable = repository.sendComment(resourceType, resourceId, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { view.hideLoading() }
                .subscribe({
                    view.showComment(it)
                }, {
                    view.showCommentsError(ErrorHandler.fromThrowable(it))
                })
        disposables.add(disposable)
    }

    override fun postComment(textObservable: Observable<String>, resourceId: Int, resourceType: String) {
        // Text goes through trim, then a check that it starts with "@", then a 150 ms debounce,
        // then removal of every "@", e.g. "  @ann " gives "ann" and "@a@b" gives "ab". switchMap
        // drops an older search when newer text arrives.
        disposables.add(textObservable
                .map(TrimTransformer)
                .filter(HasAtFilter)
                .debounce(150, TimeUnit.MILLISECONDS)
                .map(StripAtTransformer)
                .switchMap { s ->
                    repository.getUsersToMention(s, resourceId, resourceType).toObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorResumeNext { t: Throwable ->
                                // Silently drop interrupted requests
                                if (t !is InterruptedIOException) {
                                    view.isVersionWarningShown(ErrorHandler.fromThrowable(t))
                                }
                                Observable.empty()
                            }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.showUsers(it)
                }, {
                    view.isVersionWarningShown(ErrorHandler.fromThrowable(it))
                }))
    }

    override fun loadUser(message: String) {
        // loadUser hands the message straight to copyToClipboard and reports nothing to the view.
        repository.copyToClipboard(message)
    }

    private object TrimTransformer : Function<String, String> {
        override fun apply(input: String) = input.trim()
    }

    private object HasAtFilter : Predicate<String> {
        /**
         * An empty string never passes; the second argument to startsWith turns on
         * case-insensitive matching.
         */
        override fun test(input: String) = input.isNotEmpty() && input.startsWith("@", true)
    }

    private object StripAtTransformer : Function<String, String> {
        override fun apply(input: String) = input.replace("@", "")
    }
}
