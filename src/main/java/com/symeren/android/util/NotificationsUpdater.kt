package com.symeren.android.util

import android.app.Activity
import com.symeren.android.app.log.Logger
import com.symeren.android.data.MainRepository
import com.symeren.android.model.notifications.notifications.ActivityNotification
import com.symeren.android.model.notifications.notifications.BadgeCount
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Fetches the notification counts (GET clients/notifications/count) and posts them on the event
 * bus: new friends' activity as an ActivityNotification, the invitations count as a BadgeCount.
 */
class NotificationsUpdater(private val activity: Activity) {

    fun update() {
        MainRepository(activity).getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.first > 0) activity.eventBus().post(ActivityNotification())
                    activity.eventBus().post(BadgeCount(it.second))
                }, { Logger.error(it) })
    }
}

fun Activity.notificationsUpdater() = NotificationsUpdater(this)
