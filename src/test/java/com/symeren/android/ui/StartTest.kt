/*
 * Tests the app's entry flow under Robolectric: which screen a launch opens, depending on the
 * stored token, the tutorial flag, the server's minimum app version and the saved language. Each
 * test starts a server bound to the test instance through AppRun.server(this) before anything is
 * launched. AppRun.signIn then stores a session, so the next AppRun.launch routes as a signed-in
 * user. savedLanguageAppliedAtStart changes the JVM default locale, so restoreLocale puts it back
 * after each test.
 */
package com.symeren.android.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.wrong_version.WrongVersionActivity
import com.symeren.android.ui.tutorial.TutorialActivity
import com.symeren.android.util.getBooleanPref
import com.symeren.android.util.putPref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** The app's start: routing from SplashActivity, the tutorial, the wrong-version screen, the language. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Captured when the test instance is built, before any test body can change the default
     * locale.
     */
    private val defaultLocale = Locale.getDefault()

    /**
     * Without this, the "zh" default set in savedLanguageAppliedAtStart would carry into later
     * tests that run in the same JVM.
     */
    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun launchRoutesByStoredToken() {
        AppRun.server(this)
        // No token is stored yet, so the first launch must land on the tutorial, and opening it
        // sets the tutorial-shown flag.
        val first = AppRun.launch()
        assertTrue(first is TutorialActivity)
        assertTrue(AppRun.app.getBooleanPref(R.string.is_tutorial_shown_key))

        // With a token stored and the tutorial already marked shown, the same launch path now
        // skips the tutorial and opens MainActivity.
        AppRun.signIn()
        assertTrue(AppRun.launch() is MainActivity)
    }

    @Test
    fun tutorialPagesLeadToWelcome() {
        AppRun.server(this)
        val tutorial = AppRun.launch() as TutorialActivity
        val title = tutorial.findViewById<TextView>(R.id.tutorial_tv_title)
        val next = tutorial.findViewById<TextView>(R.id.tutorial_btn_next)
        val titles = tutorial.resources.getStringArray(R.array.tutorial_titles)
        // On the first page the back arrow stays hidden, because no screen lies behind the
        // tutorial in this flow.
        assertEquals(View.GONE, tutorial.findViewById<View>(R.id.tutorial_iv_back).visibility)
        // titles[0] is the page shown on open, so clicks 1 to 3 move to titles[1], titles[2] and
        // titles[3], the last page.
        for (page in 1..3) {
            next.performClick()
            // The page change is not immediate; the assert below reports the mismatch if the wait
            // gave up.
            AppRun.waitFor { title.text.toString() == titles[page] }
            assertEquals(titles[page], title.text.toString())
        }
        // On the last page the next button turns into the start button; one more click leaves the
        // tutorial.
        assertEquals(tutorial.getString(R.string.text_start), next.text.toString())
        next.performClick()
        assertTrue(AppRun.follow(tutorial) is WelcomeActivity)
        assertTrue(tutorial.isFinishing)
    }

    @Test
    fun unseenTutorialOpensOverMainWithBack() {
        AppRun.server(this)
        AppRun.signIn()
        // Clearing the flag after sign-in makes a signed-in launch still show the tutorial, this
        // time stacked over the main screen.
        AppRun.app.putPref(R.string.is_tutorial_shown_key, false)
        val tutorial = AppRun.launch()
        assertTrue(tutorial is TutorialActivity)
        // Here back is visible, unlike the first-run case, because the main screen lies behind.
        assertEquals(View.VISIBLE, tutorial.findViewById<View>(R.id.tutorial_iv_back).visibility)
        assertTrue(AppRun.app.getBooleanPref(R.string.is_tutorial_shown_key))

        tutorial.findViewById<View>(R.id.tutorial_iv_back).performClick()
        assertTrue(tutorial.isFinishing)
        // Back only finishes the tutorial and starts nothing new, so the user returns to what was
        // below.
        assertNull(shadowOf(tutorial).nextStartedActivity)
    }

    @Test
    fun appVersionBelowTheServersMinimumOpensWrongVersionScreen() {
        val server = AppRun.server(this)
        AppRun.signIn()
        // the app sends its version (1.0): a minimum below it lets the app in, one above it does not
        server.setMinAppVersion("0.0.1")
        assertTrue(AppRun.launch() is MainActivity)
        // 7.3 is above the app's 1.0, so the same signed-in launch is now refused.
        server.setMinAppVersion("7.3")
        val screen = AppRun.launch()
        assertTrue(screen is WrongVersionActivity)
        assertTrue(AppRun.texts(screen).contains(screen.getString(R.string.text_wrong_version_title)))

        // The store button must fire an ACTION_VIEW intent whose data is the market URI for the
        // app's package.
        screen.findViewById<View>(R.id.wrong_version_btn_google_play).performClick()
        val store = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.symeren.android", store.dataString)
    }

    @Test
    fun savedLanguageAppliedAtStart() {
        AppRun.server(this)
        AppRun.signIn()
        // The language is saved before launch, so it has to be applied during start-up and not on
        // a later screen.
        AppRun.app.spManager.saveLanguage("zh")
        val screen = AppRun.launch()
        assertTrue(screen is MainActivity)
        // Both the activity's resources and the JVM default locale must carry the saved language.
        assertEquals("zh", screen.resources.configuration.locales[0].language)
        assertEquals("zh", Locale.getDefault().language)
    }
}
