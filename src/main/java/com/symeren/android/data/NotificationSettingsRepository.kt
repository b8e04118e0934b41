/*
 * Sends feed subscription and notification setting changes through ApiHelper. The feed calls
 * forward an id and a feed type string and return Completable, which carries nothing beyond
 * success or error. The two switch calls return the updated Setting or place Preference, unwrapped
 * from their holder responses by private mappers.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.api.response.FriendNotificationHolder
import com.symeren.android.data.api.response.NotificationDataHolder
import com.symeren.android.model.notifications.settings.Preference as PlaceNotification
import com.symeren.android.model.notifications.settings.Setting
import com.symeren.android.util.symerenApplication
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function

class NotificationSettingsRepository(context: Context) {
    private val apiHelper: ApiHelper = context.symerenApplication.apiHelper

    /**
     * feedType is forwarded as a raw string with no check here, so its accepted values are set by
     * the API.
     */
    fun subscribeFeed(id: Int, feedType: String): Completable {
        return apiHelper.followPlace(id, feedType)
    }

    fun switchFriendNotifications(enable: Boolean): Single<Setting> {
        return apiHelper.switchFriendActivityNotification(enable).map(FriendNotificationMapper())
    }

    /**
     * The place id and the enable flag are sent together, so each call sets the flag for one
     * place.
     */
    fun switchPlaceNotifications(placeId: Int, enable: Boolean): Single<PlaceNotification> {
        return apiHelper.switchPlaceNotification(placeId, enable).map(PlaceNotificationMapper())
    }

    fun unsubscribeFeed(id: Int, feedType: String): Completable {
        return apiHelper.unfollowPlace(id, feedType)
    }

    fun muteFeed(id: Int, feedType: String): Completable {
        return apiHelper.like(id, feedType)
    }

    fun unmuteFeed(id: Int, feedType: String): Completable {
        return apiHelper.dislike(id, feedType)
    }

    /**
     * Passes friendNotification through as is, with no fallback value.
     */
    private class FriendNotificationMapper : Function<FriendNotificationHolder,Setting> {
        override fun apply(holder: FriendNotificationHolder): Setting {
            return holder.friendNotification
        }
    }

    private class PlaceNotificationMapper : Function<NotificationDataHolder,PlaceNotification> {
        override fun apply(holder: NotificationDataHolder): PlaceNotification {
            // A missing notificationData becomes a default-constructed Preference, because an
            // RxJava 2 map must not return null; callers then get default values instead of an
            // error.
            return holder.notificationData ?: PlaceNotification()
        }
    }
}
