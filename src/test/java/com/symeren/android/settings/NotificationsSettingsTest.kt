/*
 * Robolectric tests for the push-notification settings screen. open goes through SettingsRun to
 * the push row's screen and waits until the list shows the place row used by the tests. One test
 * turns on that place's switch and checks push_setting on follow 4 in the server data. One shuts
 * the server down and expects the friends switch to flip, show the no-internet toast and revert.
 * One toggles the local switch and watches the place rows leave the list and come back.
 */
package com.symeren.android.settings

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.settings.notifications.NotificationsSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Push-notification preferences, from Settings. */
@RunWith(RobolectricTestRunner::class)
class NotificationsSettingsTest {

    /**
     * also runs the checks and the wait, then returns the server and screen pair unchanged.
     */
    private fun open() = SettingsRun.open(this, R.id.settings_fl_push).also { (_, screen) ->
        assertTrue(screen is NotificationsSettingsActivity)
        AppRun.waitFor { AppRun.texts(screen).contains("Harbour Lounge") }
    }

    /**
     * Each row holds its own switch under the same id, so the lookup is scoped to the row.
     */
    private fun switchIn(row: View) = row.findViewById<SwitchCompat>(R.id.club_notification_switch)

    @Test
    fun switchesPlaceNotifications() {
        val (server, screen) = open()
        val list = screen.findViewById<RecyclerView>(R.id.notifications_settings_rv)
        val harbour = switchIn(SettingsRun.row(list, "Harbour Lounge"))
        assertFalse(harbour.isChecked)
        harbour.performClick()
        // Waits for follow 4's push_setting on the server to turn true.
        AppRun.waitFor { server.data().getAsJsonArray("follows").map { it.asJsonObject }.first { it["id"].asInt == 4 }["push_setting"].asBoolean }
        assertTrue(server.data().getAsJsonArray("follows").map { it.asJsonObject }.first { it["id"].asInt == 4 }["push_setting"].asBoolean)
        // The row is looked up again, because the list may have rebound its views after the
        // update.
        assertTrue(switchIn(SettingsRun.row(list, "Harbour Lounge")).isChecked)
    }

    @Test
    fun failedToggleReverts() {
        val (server, screen) = open()
        val list = screen.findViewById<RecyclerView>(R.id.notifications_settings_rv)
        // A lambda, so each call finds the switch as it is currently bound in the list.
        val friends = { list.findViewById<SwitchCompat>(R.id.friend_activity_notification_switch) }
        assertTrue(friends().isChecked)
        // With the server shut down, the request made for the toggle cannot succeed.
        server.shutdown()
        friends().performClick()
        // The switch flips as soon as it is clicked, before the request has failed.
        assertFalse(friends().isChecked)
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == AppRun.app.getString(R.string.text_no_internet) })
        assertTrue(AppRun.waitFor { friends().isChecked })
    }

    @Test
    fun globalSwitchHidesServerSettings() {
        val (_, screen) = open()
        val list = screen.findViewById<RecyclerView>(R.id.notifications_settings_rv)
        list.findViewById<SwitchCompat>(R.id.local_notification_switch).performClick()
        // Turning the local switch off removes the per-place rows, and turning it on again brings
        // them back.
        assertTrue(AppRun.waitFor { !AppRun.texts(screen).contains("Harbour Lounge") })
        list.findViewById<SwitchCompat>(R.id.local_notification_switch).performClick()
        assertTrue(AppRun.waitFor { AppRun.texts(screen).contains("Harbour Lounge") })
    }
}
