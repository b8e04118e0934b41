/*
 * Tests every sign-in and account path: email sign-up and login, Facebook and WeChat sign-in,
 * confirmation by an e-mail link, password reset and recovery. Each test works against a fresh
 * server from setUp and reads its JSON data to check what was stored. The screens are driven by
 * filling ValidateTextInputLayout fields with type, pressing buttons with click, and following the
 * next started activity with tap. Success is judged by signedInFrom: MainActivity was started and
 * a token was saved. Failure paths assert the field error, toast or dialog shown and that nothing
 * was started or stored.
 */
package com.symeren.android.ui.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import com.facebook.login.LoginManager
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.stubs.server.StandInServer
import com.symeren.android.ui.auth.enter_email.EnterEmailActivity
import com.symeren.android.ui.auth.forgot_password.ForgotPasswordActivity
import com.symeren.android.ui.auth.login_by_email.LoginViaEmailActivity
import com.symeren.android.ui.auth.recover_password.RecoverPasswordActivity
import com.symeren.android.ui.auth.sign_up.SignUpActivity
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.util.getStringPref
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Sign-up, sign-in (email, Facebook, WeChat, e-mail link), password reset and recovery. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {

    /**
     * Reassigned before every test, so no account, token or reset state leaks between tests.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = AppRun.server(this)
    }

    // ---- helpers ----

    /** WelcomeActivity as the tutorial's Start opens it. */
    private fun welcome(intent: Intent? = null): WelcomeActivity =
            Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().get()

    /**
     * Clicks are synchronous; any network work they start still has to be waited for by the
     * caller.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * The !! fails the test at once if the layout has no edit text, rather than letting the typing
     * be silently skipped.
     */
    private fun type(activity: Activity, tilId: Int, text: String) =
            activity.findViewById<ValidateTextInputLayout>(tilId).editText!!.setText(text)

    /**
     * Null when the field shows no error, so tests can assert that an error was cleared.
     */
    private fun fieldError(activity: Activity, tilId: Int): String? =
            activity.findViewById<ValidateTextInputLayout>(tilId).error?.toString()

    /** The screen a tap on this view of this screen leads to. */
    private fun tap(activity: Activity, id: Int): Activity {
        // Returns the activity the click started, as followed by AppRun.follow, so chains read
        // welcome to login to forgot.
        click(activity, id)
        return AppRun.follow(activity)
    }

    /** Waits for the screen to start MainActivity, as after every sign-in. */
    private fun signedInFrom(activity: Activity): Boolean {
        // peek, unlike next, leaves the started intent in place, so a later check on the same
        // activity still sees it.
        AppRun.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).peekNextStartedActivity()
        // Both conditions are needed: a start of MainActivity without a stored token, or a token
        // with no navigation, counts as not signed in.
        return next?.component?.className == MainActivity::class.java.name &&
                AppRun.app.getStringPref(R.string.token_key) != null
    }

    /**
     * Read from the server's current data each call, so it reflects writes made by the screens.
     */
    private fun users() = server.data().getAsJsonArray("users").map { it.asJsonObject }

    /**
     * Null when no account has this e-mail, which the mismatch test relies on to show nothing was
     * created.
     */
    private fun user(email: String) = users().firstOrNull { it.get("email")?.asString == email }

    /**
     * The dialog must be showing and its message must equal the resource text exactly; an older
     * dialog with another message does not count.
     */
    private fun latestDialogShows(messageId: Int): Boolean = AppRun.waitFor {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog != null && dialog.isShowing && shadowOf(dialog).message?.toString() == AppRun.app.getString(messageId)
    }

    /** Presses OK on the alert shown. */
    private fun pressOk() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Only the latest toast is compared, so an earlier toast with the same text does not satisfy a
     * later check.
     */
    private fun toastShown(text: String): Boolean = AppRun.waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** A Facebook sign-in of a new account, up to the screen that asks for its e-mail. */
    private fun facebookSignUp(token: String): Activity {
        // Queues the token the next Facebook login returns; a token the server has no account for
        // starts the sign-up path.
        LoginManager.setNextLoginToken(token)
        return tap(welcome(), R.id.welcome_btn_facebook)
    }

    /** Welcome -> Facebook (new account) -> e-mail sent: the account waits for its confirmation link. */
    private fun pendingSocialAccount(email: String): Activity {
        // Uses the token that has no account on the server, so the flow asks for an e-mail instead
        // of signing in.
        val enterEmail = facebookSignUp("fb-token-new")
        type(enterEmail, R.id.enter_email_til_email, email)
        // The caller does not wait here; confirmation tokens appear on the server only once the
        // send completes.
        click(enterEmail, R.id.enter_email_btn_send)
        return enterEmail
    }

    // ---- the jobs ----

    @Test
    fun signUpWithEmail() {
        val signUp = tap(welcome(), R.id.welcome_btn_create_account)
        assertTrue(signUp is SignUpActivity)
        type(signUp, R.id.sign_up_til_full_name, "Nora Blake")
        type(signUp, R.id.sign_up_til_email, "nora@example.com")
        type(signUp, R.id.sign_up_til_password, "password9")
        type(signUp, R.id.sign_up_til_confirm_password, "password9")
        click(signUp, R.id.sign_up_btn_sign_up)

        // Sign-up signs the user in directly, with no separate login step.
        assertTrue(signedInFrom(signUp))
        val created = user("nora@example.com")!!
        assertEquals("Nora Blake", created.get("full_name").asString)
        // The server record keeps the password exactly as typed.
        assertEquals("password9", created.get("password").asString)
    }

    @Test
    fun logInWithEmail() {
        val login = tap(welcome(), R.id.welcome_tv_login_by_email)
        assertTrue(login is LoginViaEmailActivity)
        type(login, R.id.login_til_email, "user@example.com")
        type(login, R.id.login_til_password, "password1")
        click(login, R.id.login_btn_login)
        assertTrue(signedInFrom(login))
    }

    @Test
    fun requestPasswordReset() {
        val login = tap(welcome(), R.id.welcome_tv_login_by_email)
        val forgot = tap(login, R.id.login_tv_forgot_password)
        assertTrue(forgot is ForgotPasswordActivity)
        // The forgot-password field's id says password, but it takes the e-mail address.
        type(forgot, R.id.forgot_password_til_password, "user@example.com")
        click(forgot, R.id.forgot_password_btn_send)

        assertTrue(latestDialogShows(R.string.text_link_forgot_password))
        // The request must have created a reset token for this address on the server.
        assertNotNull(server.resetPasswordToken("user@example.com"))
        pressOk()
        // OK on the success dialog closes the screen.
        assertTrue(AppRun.waitFor { forgot.isFinishing })
    }

    @Test
    fun setNewPasswordFromRecoveryLink() {
        // Built directly rather than through welcome and login, since only the reset token matters
        // here.
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        type(forgot, R.id.forgot_password_til_password, "user@example.com")
        click(forgot, R.id.forgot_password_btn_send)
        // The send is asynchronous, so the token is read only after it exists.
        AppRun.waitFor { server.resetPasswordToken("user@example.com") != null }
        val token = server.resetPasswordToken("user@example.com")

        // The deep link carries the reset token as a query parameter, as the e-mail link would.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("app://recover_password?token=$token"))
        val recover = Robolectric.buildActivity(RecoverPasswordActivity::class.java, link).setup().get()
        type(recover, R.id.recover_password_til_password, "newpassword7")
        type(recover, R.id.recover_password_til_confirmation_password, "newpassword7")
        click(recover, R.id.recover_password_btn_confirm)

        assertTrue(latestDialogShows(R.string.text_password_recovered))
        // The recovery must have replaced the stored password for that account.
        assertEquals("newpassword7", user("user@example.com")!!.get("password").asString)
        pressOk()
        assertTrue(AppRun.waitFor { recover.isFinishing })
    }

    @Test
    fun signInWithFacebook() {
        LoginManager.setNextLoginToken("fb-token-alex")
        val welcome = welcome()
        click(welcome, R.id.welcome_btn_facebook)
        assertTrue(signedInFrom(welcome))
        // The saved token must be the newest one the server issued, the last entry of its tokens
        // array.
        assertEquals(server.data().getAsJsonArray("tokens").last().asJsonObject.get("token").asString,
                AppRun.app.getStringPref(R.string.token_key))
    }

    @Test
    fun confirmSignInFromEmailLink() {
        pendingSocialAccount("nina@example.com")
        // The confirmation token is created when the e-mail send completes, so the test waits for
        // it.
        AppRun.waitFor { server.confirmationToken("nina@example.com") != null }
        val token = server.confirmationToken("nina@example.com")

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("app://sign_in?confirmation_token=$token"))
        // Opening Welcome with the link alone must sign the user in, with no typing.
        val welcome = welcome(link)
        assertTrue(signedInFrom(welcome))
        // The token is consumed once used, so the same link cannot sign in twice.
        assertNull(server.confirmationToken("nina@example.com"))
    }

    @Test
    fun giveEmailToFinishSocialSignUp() {
        val enterEmail = facebookSignUp("fb-token-new")
        assertTrue(enterEmail is EnterEmailActivity)
        // Arriving on this screen shows a toast asking for the e-mail.
        assertEquals(AppRun.app.getString(R.string.text_enter_email_request), ShadowToast.getTextOfLatestToast())

        type(enterEmail, R.id.enter_email_til_email, "nina@example.com")
        click(enterEmail, R.id.enter_email_btn_send)
        assertTrue(latestDialogShows(R.string.text_email_sent_message))
        // The new account is stored under the typed e-mail and keeps the Facebook token it came
        // from.
        assertEquals("fb-token-new", user("nina@example.com")!!.get("facebook_token").asString)
        pressOk()
        assertTrue(AppRun.waitFor { enterEmail.isFinishing })
    }

    // ---- rules and error paths ----

    @Test
    fun emptyLoginShowsFieldErrors() {
        val login = Robolectric.buildActivity(LoginViaEmailActivity::class.java).setup().get()
        // Pressing login with both fields empty must validate locally and reach no server.
        click(login, R.id.login_btn_login)
        val required = login.getString(R.string.text_error_required)
        AppRun.waitFor { AppRun.texts(login).contains(required) }
        assertEquals(required, fieldError(login, R.id.login_til_email))
        assertEquals(required, fieldError(login, R.id.login_til_password))
        assertTrue(AppRun.texts(login).contains(required))
        // Nothing is started when validation fails.
        assertFalse(shadowOf(login).peekNextStartedActivity() != null)

        type(login, R.id.login_til_email, "user@")
        // Typing clears the field's previous error even before the form is submitted again.
        assertNull(fieldError(login, R.id.login_til_email))
        click(login, R.id.login_btn_login)
        // The text has an @ but is still not a valid address, so the error switches from required
        // to the e-mail format message.
        assertEquals(login.getString(R.string.text_error_email), fieldError(login, R.id.login_til_email))
    }

    @Test
    fun signUpPasswordMismatchShowsErrorOnConfirmField() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        type(signUp, R.id.sign_up_til_full_name, "Nora Blake")
        type(signUp, R.id.sign_up_til_email, "nora@example.com")
        type(signUp, R.id.sign_up_til_password, "password9")
        type(signUp, R.id.sign_up_til_confirm_password, "password8")
        click(signUp, R.id.sign_up_btn_sign_up)
        val mismatch = signUp.getString(R.string.error_password_do_not_match)
        AppRun.waitFor { AppRun.texts(signUp).contains(mismatch) }
        // The mismatch is reported on the confirm field, not on the first password field.
        assertEquals(mismatch, fieldError(signUp, R.id.sign_up_til_confirm_password))
        assertTrue(AppRun.texts(signUp).contains(mismatch))
        // No account is created, so validation stopped the request before it reached the server.
        assertNull(user("nora@example.com"))
    }

    @Test
    fun signUpWithTakenEmailShowsServerMessage() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        type(signUp, R.id.sign_up_til_full_name, "Alex Again")
        type(signUp, R.id.sign_up_til_email, "user@example.com")
        type(signUp, R.id.sign_up_til_password, "password9")
        type(signUp, R.id.sign_up_til_confirm_password, "password9")
        click(signUp, R.id.sign_up_btn_sign_up)
        // The server's error text is shown verbatim in a toast.
        assertTrue(toastShown("Email has already been taken"))
        assertNull(shadowOf(signUp).peekNextStartedActivity())
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        val login = Robolectric.buildActivity(LoginViaEmailActivity::class.java).setup().get()
        type(login, R.id.login_til_email, "user@example.com")
        type(login, R.id.login_til_password, "password2")
        click(login, R.id.login_btn_login)
        assertTrue(toastShown("Invalid email or password"))
        // A rejected login stores no token.
        assertNull(AppRun.app.getStringPref(R.string.token_key))
    }

    @Test
    fun resetForUnknownEmailShowsServerMessage() {
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        type(forgot, R.id.forgot_password_til_password, "nobody@example.com")
        click(forgot, R.id.forgot_password_btn_send)
        assertTrue(toastShown("An account with this email was not found"))
    }

    @Test
    fun recoveryWithMismatchedPasswordsSendsNothing() {
        // The token abc is unknown to the server, which tests the server-side rejection after
        // local checks pass.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("app://recover_password?token=abc"))
        val recover = Robolectric.buildActivity(RecoverPasswordActivity::class.java, link).setup().get()
        type(recover, R.id.recover_password_til_password, "newpassword7")
        type(recover, R.id.recover_password_til_confirmation_password, "newpassword8")
        click(recover, R.id.recover_password_btn_confirm)
        // First attempt: the passwords differ, so the check fails locally with the resource
        // message.
        assertTrue(toastShown(recover.getString(R.string.error_password_do_not_match)))

        type(recover, R.id.recover_password_til_confirmation_password, "newpassword7")
        click(recover, R.id.recover_password_btn_confirm)
        // Once the passwords match, the request reaches the server, which rejects the unknown
        // token with its own message.
        assertTrue(toastShown("This reset link is invalid or has expired"))
    }

    @Test
    fun weChatSignInAndCancel() {
        val welcome = welcome()
        // No auth code is queued, so the WeChat login ends as cancelled and nothing opens.
        click(welcome, R.id.welcome_btn_wechat)
        assertTrue(toastShown(welcome.getString(R.string.text_app_wechat_login_cancelled)))
        assertNull(shadowOf(welcome).peekNextStartedActivity())

        // With a code queued, the same button completes a WeChat sign-in.
        WXAPIFactory.setNextAuthCode("wechat-code-bella")
        click(welcome, R.id.welcome_btn_wechat)
        assertTrue(signedInFrom(welcome))
    }

    @Test
    fun offlineSocialSignInShowsNoInternet() {
        val welcome = welcome()
        val connectivity = welcome.getSystemService(ConnectivityManager::class.java)
        // Removing the active network makes the app see no connection before the social login
        // proceeds.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        LoginManager.setNextLoginToken("fb-token-alex")
        click(welcome, R.id.welcome_btn_facebook)
        assertTrue(toastShown(welcome.getString(R.string.text_no_internet)))
        // Lets pending work finish, so the no-start assert below also covers late navigation.
        AppRun.settle()
        assertNull(shadowOf(welcome).peekNextStartedActivity())
        // Clears the queued token, which the offline tap may have left unused.
        LoginManager.setNextLoginToken(null)
    }

    @Test
    fun cancelledFacebookLoginStaysOnWelcome() {
        val welcome = welcome()
        // No token is queued, so the Facebook login yields nothing and Welcome stays put with no
        // token saved.
        click(welcome, R.id.welcome_btn_facebook)
        AppRun.settle()
        assertNull(shadowOf(welcome).peekNextStartedActivity())
        assertNull(AppRun.app.getStringPref(R.string.token_key))
    }
}
