/*
 * Robolectric tests that drive push delivery and device registration through the app's real
 * screens, against the server from AppRun.server. The push tests start from openFeed, which signs
 * in, launches and waits on the Feed tab for the invitations badge. They then hand a JSON payload
 * built by push to PushManager.deliverMessage and read back the badge and the shadow
 * NotificationManager. The registration test instead polls the server's devices list, which fills
 * after binding and empties after logging out through Settings. Each test touches the lazy server
 * before signIn so that it exists before the app is launched.
 */
package com.symeren.android.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.support.design.widget.TabLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.baidu.android.pushservice.PushManager
import com.google.gson.JsonObject
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.settings.SettingsActivity
import com.symeren.android.util.putPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Pushes shown and posted on the bus, this device registered for push and unregistered. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * Created on first access and bound to this test instance; tests read its data() as JSON.
     */
    private val server by lazy { AppRun.server(this) }

    /**
     * Returns null when the toolbar menu has no invitations item or the item is hidden, otherwise
     * the badge text, such as "+2"; callers compare that text including its "+" sign.
     */
    private fun counter(main: Activity): String? {
        val item = main.findViewById<Toolbar>(R.id.main_toolbar).menu.findItem(R.id.menu_feed_invites_counter) ?: return null
        if (!item.isVisible) return null
        return item.actionView.findViewById<TextView>(R.id.layout_invites_tv_counter).text.toString()
    }

    /** Signed in, on the Feed tab once the invitations counter shows the two pending invitations. */
    private fun openFeed(): Activity {
        // Evaluating the lazy property creates the server before sign-in and launch.
        server
        AppRun.signIn()
        val main = AppRun.launch()
        main.findViewById<TabLayout>(R.id.main_tablayout).getTabAt(0)!!.select()
        // Waiting for "+2" fixes a known starting count, so a later "+3" or an unchanged "+2" can
        // be traced to the push.
        assertTrue(AppRun.waitFor { counter(main) == "+2" })
        return main
    }

    /**
     * Builds the payload as a JSON string, with title and description at the top and, under
     * custom_content, the type, resource type, resource id 1 and invitations_count; the badge is
     * expected to show that count after a push that gets through, so 3 gives "+3".
     */
    private fun push(type: String, resourceType: String, invitations: Int) = JsonObject().apply {
        addProperty("title", "Chris Wang")
        addProperty("description", "Chris invited you to Velvet Room")
        add("custom_content", JsonObject().apply {
            addProperty("type", type)
            addProperty("resource_type", resourceType)
            addProperty("resource_id", 1)
            addProperty("invitations_count", invitations)
        })
    }.toString()

    /**
     * Every notification posted so far, read through Robolectric's shadow of NotificationManager.
     */
    private fun shown(): List<Notification> =
        shadowOf(AppRun.app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Read fresh on each call, so waitFor can poll it until registration or unregistration lands.
     */
    private fun devices() = server.data()["devices"].asJsonArray.map { it.asJsonObject }

    @Test
    fun pushShowsNotificationAndUpdatesTheCounter() {
        val main = openFeed()
        assertTrue(PushManager.deliverMessage(main, push("invitation", "place", 3), ""))

        // The badge is polled because the push is handled asynchronously.
        assertTrue(AppRun.waitFor { counter(main) == "+3" })
        // single() also asserts that exactly one notification was posted.
        val notification = shown().single()
        assertEquals("Chris Wang", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Chris invited you to Velvet Room", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun pushIsDroppedWhenNotificationsAreOffOrItsResourceIsUnknown() {
        val main = openFeed()
        // deliverMessage still returns true; the drop of this unknown resource type shows only in
        // the badge and the notifications checked below.
        assertTrue(PushManager.deliverMessage(main, push("invitation", "planet", 4), ""))
        // Notifications are turned off only after the first push, so the second push, with a known
        // resource type, is dropped for this reason alone.
        AppRun.app.putPref(R.string.global_notifications_enabled_key, false)
        assertTrue(PushManager.deliverMessage(main, push("invitation", "place", 5), ""))

        // A predicate that is never true makes waitFor run its full 500 ms, giving late handling
        // time to show before the negative checks.
        AppRun.waitFor(500) { false }
        assertEquals(0, shown().size)
        // Neither payload's count, 4 or 5, reached the badge.
        assertEquals("+2", counter(main))
    }

    @Test
    fun deviceRegisteredOnBindAndUnregisteredOnSignOut() {
        server
        AppRun.signIn()
        val main = AppRun.launch()
        // The device is stored with the push channel id as its token; polling covers registration
        // happening after launch.
        assertTrue(AppRun.waitFor { devices().any { it["token"].asString == PushManager.getChannelId() } })
        val device = devices().single()
        assertEquals(1, device["client_id"].asInt)
        assertTrue(device["environment"].asString.isNotEmpty())

        // Profile tab, settings, log out, OK.
        main.findViewById<TabLayout>(R.id.main_tablayout).getTabAt(4)!!.select()
        // A fixed pause lets the Profile tab set up its toolbar before its first ImageButton, the
        // settings icon, is clicked.
        AppRun.waitFor(500) { false }
        val toolbar = main.findViewById<Toolbar>(R.id.main_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first().performClick()
        // The screen that click started; it must be Settings for the log-out row to exist.
        val settings = AppRun.follow(main)
        assertTrue(settings is SettingsActivity)
        settings.findViewById<View>(R.id.settings_fl_log_out).performClick()
        // Confirming the log-out dialog is what leads to unregistering, so the devices list is
        // polled until it is empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.waitFor { devices().isEmpty() })
    }
}
