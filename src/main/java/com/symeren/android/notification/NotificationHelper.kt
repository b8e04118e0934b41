/*
 * Posts notifications through NotificationManagerCompat on one channel, which is created at
 * construction so that it exists before any notify call. Both public methods end in notify. It
 * builds an auto-cancelling, expandable notification with a tap intent for the app's launch
 * activity. The two methods differ only in the tag and id that decide which earlier notification
 * is replaced.
 */
package com.symeren.android.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.receiver.ActionType

/**
 * Posts the app's system notifications on one channel; a tap opens the app.
 */
class NotificationHelper(private val context: Context) {

    private val channelId = context.getString(R.string.notification_channel_id)

    init {
        // Channels exist from API 26 on; on older versions the builder's channel id has no effect.
        // Creating the same id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(channelId, context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    /**
     * A later notification with the same id replaces this one.
     */
    fun showNotification(id: Int, title: String, text: String) {
        notify(null, id, title, text)
    }

    /**
     * A push about a resource; a later push about the same resource replaces it.
     */
    fun showNotification(title: String, description: String, resourceType: ResourceType, resourceId: Int,
                         action: ActionType?) {
        // The tag is the resource type's name, so an event and a place with the same id stay
        // separate.
        notify(resourceType.name, resourceId, title, description)
    }

    private fun notify(tag: String?, id: Int, title: String, text: String) {
        val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_bell_without_dot)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
        // A package with no launch activity gives null, and the notification is then posted with
        // no tap action.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            builder.setContentIntent(PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT))
        }
        NotificationManagerCompat.from(context).notify(tag, id, builder.build())
    }
}
