/*
 * Robolectric tests for the change-password screen reached from Settings. submit opens Settings
 * through SettingsRun, keeps the returned server for password(), follows the change-password row,
 * fills the three fields and taps the button. Tests then check the dialog or toast that follows,
 * and read user 1's stored password from the server data: changed on success, still "password1"
 * after a mismatch or a wrong current password.
 */
package com.symeren.android.settings

import android.app.Activity
import android.content.DialogInterface
import android.support.design.widget.TextInputLayout
import android.view.View
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.stubs.server.StandInServer
import com.symeren.android.ui.settings.change_password.ChangePasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Change my password from Settings, and its errors. */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {

    /**
     * Set by submit, so password() works only after submit has run.
     */
    private lateinit var server: StandInServer

    private fun submit(current: String, new: String, confirmation: String): Activity {
        val (s, settings) = SettingsRun.openSettings(this)
        server = s
        val row = settings.findViewById<View>(R.id.settings_fl_change_password)
        // The row has to be enabled, or the click below could not open the screen.
        assertTrue(row.isEnabled)
        val screen = SettingsRun.clickAndFollow(settings, row)
        assertTrue(screen is ChangePasswordActivity)
        // Pairs each text input layout with its text and sets it through the layout's EditText.
        mapOf(R.id.change_password_til_old_password to current, R.id.change_password_til_new_password to new,
            R.id.change_password_til_confirmation_password to confirmation)
            .forEach { (id, text) -> screen.findViewById<TextInputLayout>(id).editText!!.setText(text) }
        screen.findViewById<View>(R.id.change_password_btn_change_password).performClick()
        return screen
    }

    /**
     * User 1's password as the server holds it; first throws if no user has id 1.
     */
    private fun password() = server.data().getAsJsonArray("users").map { it.asJsonObject }.first { it["id"].asInt == 1 }["password"].asString

    @Test
    fun changesPassword() {
        val screen = submit("password1", "newSecret9", "newSecret9")
        val done = screen.getString(R.string.text_password_changed_successfully)
        // ?.let yields null until an alert exists, so the poll continues until the latest alert
        // carries the success message.
        assertTrue(AppRun.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } == done })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("newSecret9", password())
        // Confirming the dialog is what closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitFor { screen.isFinishing }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun mismatchedConfirmationShowsError() {
        val screen = submit("password1", "newSecret9", "newSecret8")
        AppRun.settle()
        // The mismatch shows as a toast, and the stored password stays the same.
        assertEquals(AppRun.app.getString(R.string.error_password_do_not_match), ShadowToast.getTextOfLatestToast())
        assertEquals("password1", password())
    }

    @Test
    fun wrongCurrentPasswordShowsServerError() {
        submit("wrong-one", "newSecret9", "newSecret9")
        // This text comes back from the server, so it is awaited rather than read after a settle.
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == "Current password is invalid" })
        assertEquals("password1", password())
    }
}
