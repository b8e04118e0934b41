package com.symeren.android.sync

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Runs the registered sync actions on the main thread once the given delay has passed. A new
 * schedule replaces one still waiting, so a burst of network broadcasts syncs once.
 */
class SyncManager {

    private val syncActions = ArrayList<() -> Unit>()
    private var pendingSync: Disposable? = null

    fun addSyncAction(action: () -> Unit) {
        syncActions.add(action)
    }

    fun scheduleSync(delayMillis: Long) {
        pendingSync?.dispose()
        pendingSync = Completable.timer(delayMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { syncActions.forEach { it() } }
    }
}
