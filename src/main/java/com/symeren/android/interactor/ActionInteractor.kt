/*
 * Batches like, follow and notification toggle requests pushed through submitRequest, keeps only
 * the newest request per page key within each request class, and sends the survivors to
 * NotificationSettingsRepository. A PublishSubject feeds a pipeline subscribed in init, which
 * buffers requests until 300 ms pass with no new request carrying a non-zero target id, then runs
 * sortAndMerge on each batch. Each repository call runs on the io scheduler and reports back on
 * the Android main thread through whichever callback is registered at that moment; a callback left
 * null means that outcome is dropped.
 */
package com.symeren.android.interactor

import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.model.request.PlainResourceRequest
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.request.ResourceRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Comparator
import java.util.concurrent.TimeUnit

class ActionInteractor(private val repository: NotificationSettingsRepository) {
    interface NotificationsCallback {
        fun onNotificationsLoaded(id: Int, isEnabled: Boolean)
        fun onNotificationsFailed(id: Int, isEnabled: Boolean, error: ErrorObject)
    }

    interface FollowsCallback {
        fun onFollowed(id: Int, resourceType: ResourceType)
        fun onUnfollowed(id: Int, resourceType: ResourceType)
        fun onFollowFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType)
        fun onUnfollowFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType)
    }

    interface LikesCallback {
        fun onLiked(id: Int, resourceType: ResourceType)
        fun onDisliked(id: Int, resourceType: ResourceType)
        fun onLikeFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType)
        fun onDislikeFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType)
    }

    interface RequestListener {
        fun onRequest(request: RequestInfo)
    }

    /**
     * These are read only when a repository call completes, so setting a new callback while a call
     * is in flight routes that call's result to the new one.
     */
    private var notificationsCallback: NotificationsCallback? = null
    private var followsCallback: FollowsCallback? = null
    private var likesCallback: LikesCallback? = null
    /**
     * This must stay declared above the init block, because Kotlin runs property initializers and
     * init blocks in source order and the pipeline in init reads this field.
     */
    private val requestSubject: PublishSubject<RequestInfo> = PublishSubject.create()

    /**
     * It is used only on the buffer boundary stream, so a request with targetId 0 is still
     * buffered and passed to sortAndMerge but cannot by itself close a batch; a null targetId
     * passes because null != 0.
     */
    object NonZeroIdFilter : Predicate<RequestInfo> {
        override fun test(it: RequestInfo): Boolean {
            return it.targetId != 0
        }
    }

    /**
     * It drops requests whose isEnabled equals isRead, so a request with isRead=true and
     * isEnabled=true never reaches the repository.
     */
    object ChangedRequestFilter : Predicate<RequestInfo> {
        override fun test(it: RequestInfo): Boolean {
            return it.isRead != it.isEnabled
        }
    }

    /**
     * This is the key for distinctBy in sortAndMerge; null is a key like any other, so all
     * requests with a null pageNumber in one group collapse into one.
     */
    object FirstTypeIdMapper : (CachedResourceRequest) -> Int? {
        override fun invoke(it: CachedResourceRequest): Int? {
            return it.pageNumber
        }
    }

    object ThirdTypeIdMapper : (PlainResourceRequest) -> Int? {
        override fun invoke(it: PlainResourceRequest): Int? {
            return it.pageNumber
        }
    }


    /**
     * The Descending comparators swap their operands so sortedWith puts the largest timestamp
     * first; the Ascending ones bring the survivors back to oldest-first order.
     */
    class AscendingTimeComparatorB : Comparator<CachedResourceRequest> {
        override fun compare(o: CachedResourceRequest, o1: CachedResourceRequest): Int = o.timestamp compareTo o1.timestamp
    }

    class DescendingTimeComparatorC : Comparator<PlainResourceRequest> {
        override fun compare(o: PlainResourceRequest, o1: PlainResourceRequest): Int = o1.timestamp compareTo o.timestamp
    }

    class AscendingTimeComparatorC : Comparator<PlainResourceRequest> {
        override fun compare(o: PlainResourceRequest, o1: PlainResourceRequest): Int = o.timestamp compareTo o1.timestamp
    }

    class DescendingTimeComparatorB : Comparator<CachedResourceRequest> {
        override fun compare(o: CachedResourceRequest, o1: CachedResourceRequest): Int = o1.timestamp compareTo o.timestamp
    }

    object SecondTypeIdMapper : (ResourceRequest) -> Int? {
        override fun invoke(it: ResourceRequest): Int? = it.pageNumber
    }

    fun setFollowsCallback(followsCallback: FollowsCallback) {
        this.followsCallback = followsCallback
    }

    fun setLikesCallback(likesCallback: LikesCallback) {
        this.likesCallback = likesCallback
    }

    fun setNotificationsCallback(notificationsCallback: NotificationsCallback) {
        this.notificationsCallback = notificationsCallback
    }

    // For each request kind, keeps only the newest request per key and emits them in chronological order
    private fun sortAndMerge(requests: MutableList<RequestInfo>): Observable<RequestInfo> {
        val result = mutableListOf<RequestInfo>()
        // Sorting descending before distinctBy works because distinctBy keeps the first element
        // per key: timestamps 10 and 20 on pageNumber 5 sort to [20, 10], only 20 survives, then
        // the ascending sort orders the survivors oldest first.
        var requestsB = requests.filterIsInstance<CachedResourceRequest>()
        if (requestsB.isNotEmpty()) {
            requestsB = requestsB.asSequence()
                    .sortedWith(DescendingTimeComparatorB())
                    .distinctBy(FirstTypeIdMapper)
                    .sortedWith(AscendingTimeComparatorB()).toList()
        }

        // filterIsInstance also matches subclasses, so a request that is an instance of more than
        // one of these three classes lands in each matching group.
        var requestsA = requests.filterIsInstance<ResourceRequest>()
        if (requestsA.isNotEmpty()) {
            requestsA = requestsA.asSequence()
                    .sortedWith(DescendingTimeComparatorA())
                    .distinctBy(SecondTypeIdMapper)
                    .sortedWith(AscendingTimeComparatorA()).toList()
        }

        var requestsC = requests.filterIsInstance<PlainResourceRequest>()
        if (requestsC.isNotEmpty()) {
            requestsC = requestsC.asSequence()
                    .sortedWith(DescendingTimeComparatorC())
                    .distinctBy(ThirdTypeIdMapper)
                    .sortedWith(AscendingTimeComparatorC()).toList()
        }
        // Groups are appended B, then A, then C, so time order holds inside each group but not
        // across them: a C request at 5 still follows a B request at 50.
        result.addAll(requestsB)
        result.addAll(requestsA)
        result.addAll(requestsC)

        // fromIterable emits the list synchronously, and concatMap in init handles batches one
        // after another in arrival order.
        return Observable.fromIterable(result)
    }

    /**
     * It can return true only for the six listed error types; any other type returns false even
     * when its subtype is TAKEN.
     */
    private fun isTakenError(error: ErrorObject): Boolean {
        val errorType = error.errorType
        when (errorType) {
            ErrorHandler.ErrorType.PHOTO,
            ErrorHandler.ErrorType.EVENT,
            ErrorHandler.ErrorType.PLACE,
            ErrorHandler.ErrorType.ALBUM,
            ErrorHandler.ErrorType.NEWS,
            ErrorHandler.ErrorType.OFFER -> return error.errorSubType == ErrorHandler.ErrorSubType.TAKEN

            else -> return false
        }
    }

    /**
     * This returns at once; the request is acted on only after the 300 ms quiet period and the
     * filters in init.
     */
    fun submitRequest(request: RequestInfo) {
        requestSubject.onNext(request)
    }

    class AscendingTimeComparatorA : Comparator<ResourceRequest> {
        override fun compare(o: ResourceRequest, o1: ResourceRequest): Int = o.timestamp compareTo o1.timestamp
    }

    class DescendingTimeComparatorA : Comparator<ResourceRequest> {
        override fun compare(o: ResourceRequest, o1: ResourceRequest): Int = o1.timestamp compareTo o.timestamp
    }

    /**
     * The debounced stream is itself the buffer boundary, so every request submitted up to the end
     * of the quiet period, zero-id ones included, goes into that batch.
     */
    init {
        // Requests are collected until 300 ms pass without a new one, then processed as a batch
        requestSubject
            .buffer(requestSubject
                .filter(NonZeroIdFilter)
                .debounce(300, TimeUnit.MILLISECONDS))
            .concatMap { requests -> sortAndMerge(requests) }
            .filter(ChangedRequestFilter)
            .subscribe(Consumer { rqst ->
                val id = rqst.targetId ?: 0
                // This consumer runs on the scheduler debounce emits on, which is computation by
                // default, not the main thread; a null resourceType becomes an empty type string
                // and a null targetId becomes 0.
                val type = rqst.resourceType?.name?.toLowerCase() ?: ""
                when (rqst.requestType) {
                    RequestType.LIKE -> {
                        // LIKE and DISLIKE call muteFeed and unmuteFeed; each call completes
                        // without a value, so success is reported with the request's own id and
                        // resourceType.
                        repository.muteFeed(id, type)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Action {
                                likesCallback?.onLiked(id, rqst.resourceType)
                            }, Consumer { error ->
                                val aError = ErrorHandler.fromThrowable(error)
                                // ErrorHandler converts the Throwable first, and isTakenError then
                                // runs on the main thread before the failure callback.
                                likesCallback?.onLikeFailed(id, aError, isTakenError(aError), rqst.resourceType)
                            })
                    }
                    RequestType.DISLIKE -> {
                        repository.unmuteFeed(id, type)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Action {
                                likesCallback?.onDisliked(id, rqst.resourceType)
                            }, Consumer { error ->
                                val aError = ErrorHandler.fromThrowable(error)
                                likesCallback?.onDislikeFailed(id, aError, isTakenError(aError), rqst.resourceType)
                            })
                    }
                    RequestType.FOLLOW -> {
                        repository.subscribeFeed(id, type)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Action {
                                followsCallback?.onFollowed(id, rqst.resourceType)
                            }, Consumer { error ->
                                val aError = ErrorHandler.fromThrowable(error)
                                followsCallback?.onFollowFailed(id, aError, isTakenError(aError), rqst.resourceType)
                            })
                    }
                    RequestType.UNFOLLOW -> {
                        repository.unsubscribeFeed(id, type)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Action {
                                followsCallback?.onUnfollowed(id, rqst.resourceType)
                            }, Consumer { error ->
                                val aError = ErrorHandler.fromThrowable(error)
                                followsCallback?.onUnfollowFailed(id, aError, isTakenError(aError), rqst.resourceType)
                            })
                    }
                    RequestType.PlACE_NOTIFICATION -> {
                        // Unlike the like and follow branches, success reports the index and state
                        // from the emitted item rather than the request, while failure reports the
                        // request id and its isRead value.
                        repository.switchPlaceNotifications(id, rqst.isEnabled)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { item ->
                                notificationsCallback?.onNotificationsLoaded(item.index, item.isSelected)
                            }, Consumer { error ->
                                notificationsCallback?.onNotificationsFailed(id, rqst.isRead, ErrorHandler.fromThrowable(error))
                            })
                    }
                    RequestType.FRIEND_ACTIVITY_NOTIFICATION -> {
                        // Here the id is not passed to the repository; it is used only in the
                        // failure callback.
                        repository.switchFriendNotifications(rqst.isEnabled)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { item ->
                                notificationsCallback?.onNotificationsLoaded(item.groupIndex, item.isEnabled)
                            }, Consumer { error ->
                                notificationsCallback?.onNotificationsFailed(id, rqst.isRead, ErrorHandler.fromThrowable(error))
                            })
                    }
                    else -> {
                        // do nothing
                    }
                }
            })
    }
}
