/*
 * Handles Baidu push service callbacks. Binding passes the channel id to PushRegistrar and
 * unbinding unregisters, each with a new UserSessionRepository. Incoming messages are dropped when
 * notifications are turned off. Otherwise they are parsed from JSON into a system notification,
 * followed by an event posted on the application's eventListeners. The tag and click callbacks do
 * nothing.
 */
package com.symeren.android.receiver

import android.content.Context
import com.symeren.android.app.log.Logger
import com.baidu.android.pushservice.PushMessageReceiver
import com.google.gson.JsonParser
import com.symeren.android.PushRegistrar
import com.symeren.android.R
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.notifications.notifications.ActivityNotification
import com.symeren.android.model.notifications.notifications.BadgeCount
import com.symeren.android.util.getBooleanPref
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.symerenApplication

class PushReceiver : PushMessageReceiver() {

  /**
   * Only channelId is passed on for registration, whatever errorCode reports; the other strings
   * are only logged.
   */
  override fun onBind(context: Context, errorCode: Int, appId: String, s1: String, channelId: String, s3: String) {
    Logger.info("Bind s: $appId s1: $s1 s2: $channelId s3: $s3")

    val registrar = PushRegistrar(context, UserSessionRepository(context))
    registrar.registerPush(channelId)
  }

  override fun onSetTags(context: Context, i: Int, list: List<String>, list1: List<String>, s: String) {
  }

  override fun onDelTags(context: Context, i: Int, list: List<String>, list1: List<String>, s: String) {
  }

  override fun onListTags(context: Context, i: Int, list: List<String>, s: String) {
  }

  override fun onUnbind(context: Context, i: Int, s: String) {
    Logger.info("Unbind")

    val registrar = PushRegistrar(context, UserSessionRepository(context))
    registrar.unregisterPush()
  }

  //Callback appointed after received message
  override fun onMessage(context: Context, json: String, s: String) {
    Logger.info("On Message Push received with msg: $json Title: $s")

    // The preference defaults to true, so notifications stay on until the user turns them off.
    if (!context.getBooleanPref(R.string.global_notifications_enabled_key, true)) {
      return
    }

    val element = JsonParser().parse(json)
    val obj = element.asJsonObject
    if (obj != null) {
      val title = obj.getStringOrEmpty("title")
      val description = obj.getStringOrEmpty("description")
      // A missing custom_content object, an unknown resource_type or a missing resource_id ends
      // handling silently, and no notification is shown.
      val customContent = obj.getJsonObject("custom_content") ?: return

      val resourceTypeString = customContent.getStringOrEmpty("resource_type")
      // Enum names are matched ignoring case, so a type of "invitation" resolves to
      // NotificationType.INVITATION.
      val resourceType = ResourceType.values()
        .firstOrNull { it.name.equals(resourceTypeString, true) }
        ?: return

      val typeString = customContent.getStringOrEmpty("type")
      // Unlike resource_type, an unmatched type or action leaves null and processing continues.
      val type = NotificationType.values()
        .firstOrNull { it.name.equals(typeString, true) }

      val invitationsCount = customContent.getInt("invitations_count")

      val resourceId = customContent.getInt("resource_id") ?: return

      val actionTypeString = customContent.getStringOrEmpty("action")
      val action = ActionType.values()
        .firstOrNull { it.name.equals(actionTypeString, true) }

      // The notification is shown before the type is checked, so it still appears when type or
      // action is null.
      context.symerenApplication.notificationHelper
        .showNotification(title, description, resourceType, resourceId, action)

      when (type) {
        NotificationType.INVITATION -> {
          // The badge update is skipped when invitations_count is absent, although the
          // notification has already been shown.
          invitationsCount?.let {
            context.symerenApplication.eventListeners
                .post(BadgeCount(it))
          }
        }
        NotificationType.NOTIFICATION -> {
          context.symerenApplication.eventListeners
              .post(ActivityNotification())
        }
        else -> Logger.info("type is null")
      }
    }
  }

  //Callback appointed after notification arrived and resource to make notifications
  override fun onNotificationArrived(context: Context, s: String, s1: String, s2: String) {
    Logger.info("onNotificationArrived Push received with msg: $s Title: $s1")
  }

  override fun onNotificationClicked(context: Context, s: String, s1: String, s2: String) {
  }

}
