package com.symeren.android.data.api

import com.facebook.drawee.backends.pipeline.Fresco
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorHandler.ErrorSubType
import com.symeren.android.data.api.error.ErrorHandler.ErrorType
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.stubs.server.StandInServer
import com.symeren.android.ui.auth.forgot_password.ForgotPasswordActivity
import com.symeren.android.ui.main.wrong_version.WrongVersionActivity
import io.reactivex.Single
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/** The API layer through the real classes, against the stand-in server: boot, token, client id, errors, wrong version. */
@RunWith(RobolectricTestRunner::class)
class ApiLayerTest {

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // The owner is this instance, and JUnit creates one instance per test method, so each test
        // starts with a fresh server and fresh data.
        server = AppRun.server(this)
    }

    /** The error the caller of a repository call gets, read as the screens read it. */
    private fun <T> errorOf(call: Single<T>): ErrorObject =
            ErrorHandler.fromThrowable(call.ignoreElement().blockingGet() ?: throw AssertionError("call succeeded"))

    @Test
    fun applicationBoots() {
        val app = AppRun.app
        assertTrue(Fresco.hasBeenInitialized())
        // Cleared so the log holds only the lines that the tracking call below writes. Each
        // analytics backend is expected to log a line that starts with its name followed by a
        // colon.
        ShadowLog.clear()
        app.analyticsManager.track(EventType.AUTHORIZATION_FB_SUCCESS)
        val tracked = ShadowLog.getLogs().map { it.msg.substringBefore(':') }
        // The list of found tags is the failure message, so a missing backend shows what was
        // logged instead.
        assertTrue(tracked.toString(), tracked.containsAll(listOf("Amplitude", "Crashlytics", "Flurry")))
        // What the screens read from the application builds on first use (a failure throws here).
        listOf(app.apiHelper, app.spManager, app.syncManager, app.socketClient, app.notificationHelper, app.locationManager)
    }

    @Test
    fun callCarriesStoredTokenAndReturnsModel() {
        // Before signIn no token is stored, so the profile call fails and is read as CREDENTIAL.
        assertEquals(ErrorType.CREDENTIAL, errorOf(ProfileRepository(AppRun.app).loadProfile()).errorType)
        AppRun.signIn()
        // blockingGet rethrows any error, so this line passes only if the stored token is accepted
        // by the server.
        val user = ProfileRepository(AppRun.app).loadProfile().blockingGet()
        assertEquals("user@example.com", user.email)
        assertEquals("Alex Morgan", user.name)
    }

    @Test
    fun signInSendsTheClientIdAndSecret() {
        // A recorder in the stand-in server's place, to read the request as it goes out.
        server.shutdown()
        val url = HttpUrl.get(AppRun.app.getString(R.string.api_base_url))
        // One queued empty JSON answer is enough, since only the first request is examined.
        val recorder = MockWebServer().apply { enqueue(MockResponse().setBody("{}")) }
        recorder.start(InetAddress.getByName(url.host()), url.port())
        try {
            // The login outcome does not matter here; onErrorComplete swallows any failure, so
            // only the outgoing request is checked.
            UserSessionRepository(AppRun.app).loginWithEmail("user@example.com", "password1").ignoreElement().onErrorComplete().blockingAwait()
            val request = recorder.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("POST", request.method)
            // The body is form-encoded key=value pairs joined by &. The values stay
            // percent-encoded, which is why the email is compared as user%40example.com.
            val form = request.body.readUtf8().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
            assertEquals(AppRun.app.getString(R.string.api_client_id), form["client_id"])
            assertEquals(AppRun.app.getString(R.string.api_client_secret), form["client_secret"])
            assertEquals("user%40example.com", form["email"])
            // The sign-in request goes out without an Authorization header.
            assertNull(request.getHeader("Authorization"))
        } finally {
            // Runs even when an assertion fails, so the recorder releases the port.
            recorder.shutdown()
        }
    }

    @Test
    fun serverErrorsBecomeErrorObjects() {
        val session = UserSessionRepository(AppRun.app)
        // A wrong password and an unknown email are told apart by type and subtype, and the
        // server's message is kept as the third field.
        assertEquals(ErrorObject(ErrorType.CREDENTIAL, ErrorSubType.INVALID, "Invalid email or password"),
                errorOf(session.loginWithEmail("user@example.com", "wrong")))
        assertEquals(ErrorObject(ErrorType.EMAIL, ErrorSubType.NOT_FOUND, "An account with this email was not found"),
                errorOf(session.loginWithEmail("nobody@example.com", "password1")))
    }

    @Test
    fun onlyWrongVersionErrorsOpenTheWrongVersionScreen() {
        // Any started screen listens on the bus; BaseActivity opens WrongVersionActivity for whatever error it hears.
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        val session = UserSessionRepository(AppRun.app)
        // This CREDENTIAL error must not open any screen. waitFor with a condition that is always
        // false just runs the main looper for about 300 ms.
        errorOf(session.loginWithEmail("user@example.com", "wrong"))
        AppRun.waitFor(300) { false }
        assertNull(shadowOf(screen).peekNextStartedActivity())

        // With a minimum version above the app's own, even correct credentials are answered as
        // WRONG_VERSION.
        server.setMinAppVersion("99.0")
        assertEquals(ErrorType.WRONG_VERSION, errorOf(session.loginWithEmail("user@example.com", "password1")).errorType)
        // The screen starts only once the main looper runs, so waitFor polls for the started
        // intent instead of reading it at once.
        assertTrue(AppRun.waitFor { shadowOf(screen).peekNextStartedActivity() != null })
        assertEquals(WrongVersionActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
