/*
 * SettingsRun holds the shared path into Settings: sign in with AppRun, launch, open the Profile
 * tab, wait for the profile to load, then click the toolbar's first ImageButton and follow the
 * screen it starts. clickAndFollow is the step behind every hop: click, poll until the screen has
 * started an activity, then take that activity through AppRun.follow. SettingsTest uses this path
 * for log-out, for the language switch, which rebuilds MainActivity from the restart intent each
 * time, and for the FAQ page's offline placeholder. After each test, restoreLocale puts back the
 * default Locale captured when the test instance was created.
 */
package com.symeren.android.settings

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import com.baidu.android.pushservice.PushManager
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.stubs.server.StandInServer
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.settings.SettingsActivity
import com.symeren.android.ui.settings.static_page.StaticPageActivity
import com.symeren.android.util.getStringPref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Locale

/** Reaching Settings as the user does: signed in, the Profile tab, the toolbar's settings icon. */
internal object SettingsRun {

    /**
     * Shorthand for findViewById that takes the view type from the call site, as in
     * v<ViewGroup>(id).
     */
    fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /**
     * Polling with peek leaves the started intent in place for follow to consume.
     */
    fun clickAndFollow(screen: Activity, view: View): Activity {
        view.performClick()
        AppRun.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        return AppRun.follow(screen)
    }

    /** The row of a list whose texts hold the text. */
    fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppRun.texts(it).contains(text) }

    /**
     * owner goes to AppRun.server, the same way the test classes pass themselves.
     */
    fun openSettings(owner: Any): Pair<StandInServer, Activity> {
        val server = AppRun.server(owner)
        AppRun.signIn()
        return server to settingsOf(AppRun.launch())
    }

    /** The Profile tab of the main screen, then its toolbar's settings icon. */
    fun settingsOf(main: Activity): Activity {
        (main.v<ViewGroup>(R.id.main_tablayout).getChildAt(0) as ViewGroup).getChildAt(4).performClick()
        // The fifth tab view, index 4, is clicked first; the signed-in user's name appearing shows
        // that the profile has loaded.
        AppRun.waitFor { AppRun.texts(main).contains("Alex Morgan") }
        val toolbar = main.v<Toolbar>(R.id.main_toolbar)
        // The settings icon is taken to be the toolbar's first ImageButton; first throws if there
        // is none.
        val icon = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }
        val settings = clickAndFollow(main, icon)
        assertTrue(settings is SettingsActivity)
        return settings
    }

    /**
     * row is the id of a row on the Settings screen, and the screen it opens is returned with the
     * server.
     */
    fun open(owner: Any, row: Int): Pair<StandInServer, Activity> {
        val (server, settings) = openSettings(owner)
        return server to clickAndFollow(settings, settings.v(row))
    }
}

/** Log out, language, static pages. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Captured when the instance is created, which JUnit 4 does once per test method.
     */
    private val defaultLocale = Locale.getDefault()

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun logOutClearsSessionAndShowsWelcome() {
        val (server, settings) = SettingsRun.openSettings(this)
        // Push has to be running before log-out for the isWorking check after it to show a change.
        assertTrue(PushManager.isWorking())
        settings.findViewById<View>(R.id.settings_fl_log_out).performClick()
        AppRun.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitFor { shadowOf(settings).peekNextStartedActivity() != null }
        val welcome = AppRun.follow(settings)
        assertTrue(welcome is WelcomeActivity)
        assertFalse(PushManager.isWorking())
        // Logging out also clears the stored token preference.
        assertNull(AppRun.app.getStringPref(R.string.token_key))
        // The server keeps no token for the signed-in email; ?. lets tokens without an email pass
        // the check.
        assertTrue(server.data().getAsJsonArray("tokens").none { it.asJsonObject["email"]?.asString == "user@example.com" })
    }

    /** Settings > Language > the row of [language] as the list names it: the main screen it restarts, and its Settings. */
    private fun choose(settings: Activity, language: Int): Pair<Activity, Activity> {
        val languages = SettingsRun.clickAndFollow(settings, settings.findViewById(R.id.settings_fl_change_language))
        val list = languages.findViewById<RecyclerView>(R.id.languages_rv)
        // Waits until all three language rows are bound.
        AppRun.waitFor { list.childCount == 3 }
        // The row is matched by the chosen language's name as the current locale spells it.
        SettingsRun.row(list, languages.getString(language)).performClick()
        // Choosing a language starts a new MainActivity instead of changing the current screens in
        // place.
        val next = shadowOf(languages).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The restart intent has to carry FLAG_ACTIVITY_CLEAR_TASK, and the language screen has to
        // finish.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(languages.isFinishing)
        // Robolectric does not start the intent, so the restarted main screen is built from it
        // here.
        val main = org.robolectric.Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        return main to SettingsRun.settingsOf(main)
    }

    @Test
    fun changeLanguageRestartsOnChosenLocale() {
        // var, so each later choice can replace both screens with the restarted ones.
        var (main, settings) = choose(SettingsRun.openSettings(this).second, R.string.text_russian)
        // The language is stored as its code in preferences and applied to the new main screen's
        // configuration.
        assertEquals("ru", AppRun.app.getStringPref(R.string.current_language))
        assertEquals("ru", main.resources.configuration.locales[0].language)
        // the main screen's tab titles and the settings rows read in Russian, then in Chinese, then in English again
        assertTrue(AppRun.texts(main).toString(), "Профиль" in AppRun.texts(main))
        assertTrue(AppRun.texts(settings).toString(), AppRun.texts(settings).containsAll(listOf("Изменить язык", "Выйти")))
        // Each switch starts from the Settings screen of the previous restart.
        choose(settings, R.string.text_chinese).let { (m, s) -> main = m; settings = s }
        assertEquals("zh", AppRun.app.getStringPref(R.string.current_language))
        assertTrue(AppRun.texts(main).toString(), "个人资料" in AppRun.texts(main))
        assertTrue(AppRun.texts(settings).toString(), AppRun.texts(settings).containsAll(listOf("更改语言", "退出登录")))
        choose(settings, R.string.text_english).let { (m, s) -> main = m; settings = s }
        assertTrue("Profile" in AppRun.texts(main))
        assertTrue(AppRun.texts(settings).containsAll(listOf("Change language", "Log out")))
    }

    @Test
    fun staticPageShowsNoInternetPlaceholderAndRetries() {
        val (_, page) = SettingsRun.open(this, R.id.settings_fl_faq)
        assertTrue(page is StaticPageActivity)
        val web = page.findViewById<WebView>(R.id.static_page_wv)
        // Expected address: the API base joined with the FAQ path string.
        val url = "https://app.example/api/v1/" + AppRun.app.getString(R.string.text_url_faq)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(AppRun.texts(page).contains("FAQ"))
        // Reports a failed load to the page's client through the deprecated four-argument
        // callback, with error code -2 and its message.
        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url)
        val placeholder = page.findViewById<View>(R.id.static_page_placeholder_no_internet)
        assertTrue(placeholder.isShown)
        assertFalse(web.isShown)
        // Runs the client's successful-load callbacks before retry is clicked.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        page.findViewById<View>(R.id.placeholder_no_internet_btn_retry).performClick()
        // Retry loads the same address again, and the web view takes the placeholder's place.
        AppRun.waitFor { web.isShown }
        assertFalse(placeholder.isShown)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(web.isShown)
    }
}
