/*
 * Exercises the edit-profile screen end to end against the test server. openEdit reaches the
 * screen from the profile tab's menu, and the tests change fields, pickers, photo, linked log-ins,
 * email or country. Each change is checked both in the UI and in the stored user record read
 * through ProfileRun.user. Gallery, camera and crop are not run: their recorded requests are taken
 * with startedForResult and answered with receiveResult. Child screens reached through
 * AppRun.follow hand their results back with ProfileRun.back, and async work is awaited with
 * AppRun.waitFor or AppRun.settle before asserting.
 */
package com.symeren.android.profile

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodSubtype
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.widget.RightHintEditTextLayout
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** Edit my profile, linked log-ins and email, country. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    /** Profile tab, menu Edit: the edit screen once GET clients/me has filled it (Facebook is linked in the data). */
    private fun openEdit(main: MainActivity = ProfileRun.openProfile(this)): Activity {
        // The menu item is clicked through the shadow, and the edit screen is the activity that
        // click started.
        shadowOf(main).clickMenuItem(R.id.menu_profile_edit)
        val edit = AppRun.follow(main)
        assertTrue(AppRun.waitFor { switch(edit, R.id.edit_profile_switch_connect_facebook).isChecked })
        return edit
    }

    /**
     * Each field's EditText sits inside the app's RightHintEditTextLayout, so it is reached
     * through that layout's editText.
     */
    private fun field(a: Activity, id: Int): EditText = a.findViewById<RightHintEditTextLayout>(id).editText

    private fun switch(a: Activity, id: Int) = a.findViewById<CompoundButton>(id)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Save closes the screen on success. The wait here is not asserted, so callers check the
     * result code or the server afterwards.
     */
    private fun save(edit: Activity) {
        edit.findViewById<View>(R.id.edit_profile_tv_save).performClick()
        AppRun.waitFor { edit.isFinishing }
    }

    /**
     * Skips started activities whose request code differs. When none remain, the !! ends the loop
     * with a NullPointerException that fails the test.
     */
    private fun startedForResult(a: Activity, requestCode: Int): ShadowActivity.IntentForResult {
        while (true) {
            val next = shadowOf(a).nextStartedActivityForResult!!
            if (next.requestCode == requestCode) return next
        }
    }

    @Test
    fun editedFieldsGenderAndBirthdayAreSavedAndShownOnTheProfile() {
        val main = ProfileRun.openProfile(this)
        val edit = openEdit(main)
        field(edit, R.id.edit_profile_hint_layout_username).setText("alex_new")
        field(edit, R.id.edit_profile_hint_layout_name).setText("Alex Newman")
        edit.findViewById<View>(R.id.edit_profile_fl_gender).performClick()
        ProfileRun.sheet(edit).findViewById<View>(R.id.dialog_edit_gender_tv_female).performClick()
        edit.findViewById<View>(R.id.edit_profile_rl_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so month 5 is June and the label reads 20 June 1995.
        picker.updateDate(1995, 5, 20)
        picker.getButton(BUTTON_POSITIVE).performClick()
        AppRun.waitFor { text(edit, R.id.edit_profile_tv_date_value) == "20 June 1995" }
        assertEquals("20 June 1995", text(edit, R.id.edit_profile_tv_date_value))

        save(edit)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val user = ProfileRun.user(this)
        assertEquals(listOf("alex_new", "Alex Newman", "female"), listOf(user["user_name"].asString, user["full_name"].asString, user["gender"].asString))
        // The birthday is stored as epoch seconds; converting it in the system zone gives back the
        // picked date.
        assertEquals(LocalDate.of(1995, 6, 20), Instant.ofEpochSecond(user["birthday"].asLong).atZone(ZoneId.systemDefault()).toLocalDate())

        // Feeding the edit screen's result back to the main screen makes the profile list show the
        // new full name as its first row.
        ProfileRun.back(main, edit)
        assertEquals("Alex Newman", ProfileRun.rows(ProfileRun.profileList(main))[0])
    }

    @Test
    fun emptyUserNameShowsTheValidationErrorAndSendsNothing() {
        val edit = openEdit()
        field(edit, R.id.edit_profile_hint_layout_username).setText("")
        edit.findViewById<View>(R.id.edit_profile_tv_save).performClick()
        // settle lets the toast post. The user-name check stops the save, so the screen stays open
        // and the server keeps the old user name.
        AppRun.settle()
        assertEquals(AppRun.app.getString(R.string.text_error_user_name_required), ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
        assertEquals("alexm", ProfileRun.user(this)["user_name"].asString)
    }

    @Test
    fun photoFromTheGalleryIsCroppedAndUploaded() {
        val edit = openEdit()
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        edit.findViewById<View>(R.id.edit_profile_btn_edit_photo).performClick()
        ProfileRun.sheet(edit).findViewById<View>(R.id.dialog_edit_photo_tv_gallery).performClick()
        AppRun.settle()
        // 102 is the request code the gallery pick is expected to use; any other recorded starts
        // are skipped.
        val gallery = startedForResult(edit, 102)

        // A real 40 by 40 PNG is encoded so that reading the picked image gets valid image bytes.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picked = Uri.parse("content://media/external/images/media/7")
        // Registering the stream makes the content resolver serve these bytes for the picked URI,
        // which the gallery result then hands back as its data.
        shadowOf(AppRun.app.contentResolver).registerInputStream(picked, ByteArrayInputStream(png.toByteArray()))
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
        AppRun.settle()
        cropAndSave(edit)
    }

    @Test
    fun photoFromTheCameraIsCroppedAndUploaded() {
        val edit = openEdit()
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // as on a device, the public Pictures folder lies in external storage (Robolectric keeps the two apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // a camera app on the device
        shadowOf(AppRun.app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } })
        edit.findViewById<View>(R.id.edit_profile_btn_edit_photo).performClick()
        ProfileRun.sheet(edit).findViewById<View>(R.id.dialog_edit_photo_tv_camera).performClick()
        AppRun.settle()
        // 101 is the request code the camera capture is expected to use.
        val camera = startedForResult(edit, 101)

        // the camera app writes its photo to the file that the app's FileProvider names
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output URI must come from the app's FileProvider authority under the pictures path.
        assertEquals(listOf("com.symeren.android.provider", "pictures"), listOf(photo.authority, photo.pathSegments[0]))
        // The photo is written into the public Pictures folder under the URI's last segment, so
        // the file exists when the app reads it after the result.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.lastPathSegment!!).outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Camera apps given EXTRA_OUTPUT may return no data, so the result Intent is null and the
        // app has to use the file it named.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null)
        AppRun.settle()
        cropAndSave(edit)
    }

    /** uCrop's own screen is not run here: its answer is the output file it was given. Then Save uploads the photo. */
    private fun cropAndSave(edit: Activity) {
        val crop = startedForResult(edit, UCrop.REQUEST_CROP)
        val output = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        // The reply carries EXTRA_OUTPUT_URI because UCrop's result URI is read from that extra.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        AppRun.settle()

        save(edit)
        // The upload names the avatar after client 1, and exactly one file reaches the server's
        // uploads list.
        assertTrue(ProfileRun.user(this)["avatar_url"].asString.startsWith("uploads/avatar_1_"))
        assertEquals(1, AppRun.server(this).data().getAsJsonArray("uploads").size())
    }

    @Test
    fun unlinkFacebookLeavesEmailAsTheLastLogInThenLinkWechat() {
        val edit = openEdit()
        val email = edit.findViewById<View>(R.id.edit_profile_fl_email)
        // With both Facebook and email linked, email can still be unlinked, so its row starts
        // enabled.
        assertTrue(email.isEnabled)
        edit.findViewById<View>(R.id.edit_profile_rl_connect_fb).performClick()
        // Unlinking Facebook asks first; confirming removes facebook_token from the stored user.
        ProfileRun.confirm(R.string.text_are_you_sure_disconnect)
        assertTrue(AppRun.waitFor { !ProfileRun.user(this).has("facebook_token") })
        // email is the only active log-in now: it can't be unlinked
        assertTrue(AppRun.waitFor { !email.isEnabled })
        assertFalse(switch(edit, R.id.edit_profile_switch_connect_facebook).isChecked)

        // The next WeChat auth returns this code, and the server stores it as wechat_code. With a
        // second log-in present again, the email row turns enabled.
        WXAPIFactory.setNextAuthCode("wx-alex")
        edit.findViewById<View>(R.id.edit_profile_fl_connect_wechat).performClick()
        assertTrue(AppRun.waitFor { ProfileRun.user(this)["wechat_code"]?.asString == "wx-alex" })
        assertTrue(AppRun.waitFor { email.isEnabled })
        assertTrue(switch(edit, R.id.edit_profile_switch_connect_wechat).isChecked)
    }

    @Test
    fun wechatAccountOfAnotherUserIsRefusedAndTheSwitchTurnsBackOff() {
        val edit = openEdit()
        // This code belongs to another account on the server, so linking fails with a toast, the
        // switch is turned back off and no wechat_code is stored.
        WXAPIFactory.setNextAuthCode("wechat-code-bella")
        edit.findViewById<View>(R.id.edit_profile_fl_connect_wechat).performClick()
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == "This account is linked to another user" })
        assertFalse(switch(edit, R.id.edit_profile_switch_connect_wechat).isChecked)
        assertFalse(ProfileRun.user(this).has("wechat_code"))
    }

    @Test
    fun changeEmailNeedsMatchingPasswordsThenLinksTheNewAddress() {
        val edit = openEdit()
        edit.findViewById<View>(R.id.edit_profile_fl_email).performClick()
        val change = AppRun.follow(edit)
        // The change-email fields sit in ValidateTextInputLayout, and the email field starts out
        // holding the current address.
        fun input(id: Int) = change.findViewById<ValidateTextInputLayout>(id).editText!!
        assertEquals("user@example.com", input(R.id.change_email_til_email).text.toString())
        input(R.id.change_email_til_email).setText("alex@example.com")
        input(R.id.change_email_til_password).setText("secret12")
        input(R.id.change_email_til_confirmation_password).setText("secret13")
        // The confirmation password (secret13) differs from the password, so the tap only shows
        // the mismatch toast.
        change.findViewById<View>(R.id.change_email_btn_change_email).performClick()
        AppRun.settle()
        assertEquals(AppRun.app.getString(R.string.error_password_do_not_match), ShadowToast.getTextOfLatestToast())

        input(R.id.change_email_til_confirmation_password).setText("secret12")
        change.findViewById<View>(R.id.change_email_btn_change_email).performClick()
        // With matching passwords the change is sent and the confirmation-email alert is
        // confirmed. Only then does the screen finish with the new address stored.
        ProfileRun.confirm(R.string.text_confirmation_email_sent)
        assertTrue(change.isFinishing)
        assertEquals("alex@example.com", ProfileRun.user(this)["email"].asString)

        // Passing the change screen's result back makes the edit screen show the new address.
        ProfileRun.back(edit, change)
        assertEquals("alex@example.com", text(edit, R.id.edit_profile_tv_email_value))
    }

    @Test
    fun countryIsSearchedPickedAndSaved() {
        val main = ProfileRun.openProfile(this)
        // the device's keyboard language, sent as keyboard_lang
        shadowOf(AppRun.app.getSystemService(InputMethodManager::class.java))
                .setCurrentInputMethodSubtype(InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("en_US").build())
        val edit = openEdit(main)
        edit.findViewById<View>(R.id.edit_profile_fl_country).performClick()
        val select = AppRun.follow(edit)
        val list = select.findViewById<RecyclerView>(R.id.select_country_rv)
        // The country list interleaves letter headers with names, so the first four texts are a
        // header, its country, the next header and its country.
        assertTrue(AppRun.waitFor { ProfileRun.rows(list).take(4) == listOf("C", "China", "F", "France") })

        // Typing ger filters the list down to one match plus its header.
        select.findViewById<EditText>(R.id.select_country_edt_country).setText("ger")
        assertTrue(AppRun.waitFor { ProfileRun.rows(list) == listOf("G", "Germany") })
        ProfileRun.row(list, "Germany").performClick()
        assertTrue(select.isFinishing)
        ProfileRun.back(edit, select)
        assertEquals("Germany", text(edit, R.id.edit_profile_tv_country))

        save(edit)
        // The country is saved as its three-letter code, DEU for Germany, not as the shown name.
        assertEquals("DEU", ProfileRun.user(this)["country"].asString)
    }
}
