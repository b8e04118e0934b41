package com.symeren.android.personalization

import android.app.Activity
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.stubs.server.StandInServer
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.personalization.recommended_places.RecommendedPlacesActivity
import com.symeren.android.ui.personalization.tags.PersonalizationTagsActivity
import com.symeren.android.ui.personalization.user_name.PersonalizationUsernameActivity
import com.symeren.android.ui.widget.RightHintEditTextLayout
import com.symeren.android.util.getBooleanPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The personalization that a new account reaches from its empty feed after signing up. */
@RunWith(RobolectricTestRunner::class)
class PersonalizationTest {

    /**
     * Set by signUpToTags, so it is only usable after that has run; followsPlacesAndFinishesOnFeed
     * reads the created account from it.
     */
    private lateinit var server: StandInServer

    /**
     * The caller chooses the view type, as in v<RecyclerView>, so no cast is needed at the call
     * site.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /**
     * peekNextStartedActivity only looks at the next started intent and does not take it, so it is
     * still there when AppRun.follow runs. Without the wait, a click that starts the next screen
     * later could be followed too early.
     */
    private fun clickAndFollow(screen: Activity, id: Int): Activity {
        screen.v<View>(id).performClick()
        AppRun.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        return AppRun.follow(screen)
    }

    /** From the app's start: tutorial, Welcome, sign up, the Feed tab, its Explore button: the tags screen. */
    private fun signUpToTags(): Activity {
        server = AppRun.server(this)
        var screen = AppRun.launch()
        // Taps the tutorial's Next button four times before following the screen the tutorial
        // starts.
        repeat(4) { screen.v<View>(R.id.tutorial_btn_next).performClick() }
        screen = AppRun.follow(screen)
        screen = clickAndFollow(screen, R.id.welcome_btn_create_account)
        // Password and confirmation are the same eight-character text so sign up goes through; the
        // email is the one the last test uses to find the account in the server data.
        mapOf(R.id.sign_up_til_full_name to "New Person", R.id.sign_up_til_email to "new@example.com",
            R.id.sign_up_til_password to "secret12", R.id.sign_up_til_confirm_password to "secret12")
            .forEach { (id, text) -> screen.v<TextInputLayout>(id).editText!!.setText(text) }
        screen = clickAndFollow(screen, R.id.sign_up_btn_sign_up)
        assertTrue(screen is MainActivity)
        (screen.v<ViewGroup>(R.id.main_tablayout).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // The placeholder's Explore button is only tapped once it is shown after switching to the
        // first tab.
        AppRun.waitFor { screen.v<View>(R.id.placeholder_empty_feed_btn_explore).isShown }
        screen = clickAndFollow(screen, R.id.placeholder_empty_feed_btn_explore)
        assertTrue(screen is PersonalizationTagsActivity)
        // Waits until the tag list has loaded, because tapTag only searches rows that already
        // exist.
        AppRun.waitFor { AppRun.texts(screen).contains("Jazz") }
        return screen
    }

    private fun tapTag(screen: Activity, name: String) {
        // Only the RecyclerView's attached children are searched. A tag whose row is not laid out
        // makes first throw NoSuchElementException.
        val rv = screen.v<RecyclerView>(R.id.personalization_rv_tags)
        (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.first { it.text == name }.performClick()
        AppRun.settle()
    }

    private fun toUserName(): Activity {
        val tags = signUpToTags()
        // Four tags are needed: picksInterestsNextPastThreeTags shows that three leave Next
        // disabled.
        listOf("Techno", "House", "Jazz", "Cocktails").forEach { tapTag(tags, it) }
        return clickAndFollow(tags, R.id.personalization_tags_btn_next)
    }

    private fun toRecommendedPlaces(): Activity {
        val name = toUserName()
        // Typed in mixed case. The last test expects the server and the profile to hold
        // "newperson".
        name.v<TextInputLayout>(R.id.personalization_username_til_username).editText!!.setText("NewPerson")
        val places = clickAndFollow(name, R.id.personalization_username_btn_next)
        // "Velvet Room" appearing shows that the recommended places have loaded from the server.
        AppRun.waitFor { AppRun.texts(places).contains("Velvet Room") }
        return places
    }

    @Test
    fun picksInterestsNextPastThreeTags() {
        val tags = signUpToTags()
        val next = tags.v<View>(R.id.personalization_tags_btn_next)
        listOf("Techno", "House", "Jazz").forEach { tapTag(tags, it) }
        // After three tags Next stays disabled, and the fourth tag enables it.
        assertFalse(next.isEnabled)
        tapTag(tags, "Cocktails")
        assertTrue(next.isEnabled)
        val name = clickAndFollow(tags, R.id.personalization_tags_btn_next)
        assertTrue(name is PersonalizationUsernameActivity)
    }

    @Test
    fun choosesUserName() {
        val places = toRecommendedPlaces()
        assertTrue(places is RecommendedPlacesActivity)
    }

    @Test
    fun takenUserNameShowsServerMessage() {
        val name = toUserName()
        name.v<TextInputLayout>(R.id.personalization_username_til_username).editText!!.setText("Bella")
        name.v<View>(R.id.personalization_username_btn_next).performClick()
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == "User name has already been taken" })
        // A rejected name must not move on to the next screen.
        assertTrue(shadowOf(name).nextStartedActivity == null)
    }

    @Test
    fun followsPlacesAndFinishesOnFeed() {
        val places = toRecommendedPlaces()
        val rv = places.v<RecyclerView>(R.id.recommended_places_rv)
        val finish = places.v<View>(R.id.recommended_places_btn_finish)
        // Follows the rows at adapter positions 1 to 4. Each row is scrolled to first, because
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        for (position in 1..4) {
            rv.scrollToPosition(position)
            AppRun.waitFor { rv.findViewHolderForAdapterPosition(position) != null }
            rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_recommended_places_btn_follow).performClick()
            AppRun.settle()
        }
        assertTrue(finish.isEnabled)
        finish.performClick()
        AppRun.waitFor { shadowOf(places).peekNextStartedActivity() != null }
        val main = AppRun.follow(places)
        // Finds the new account by its sign-up email among the server's users.
        val me = server.data().getAsJsonArray("users").map { it.asJsonObject }.first { it["email"].asString == "new@example.com" }
        assertTrue(me["is_personalized"].asBoolean)
        // The flag must be set both on the server and in the app's local preferences.
        assertTrue(AppRun.app.getBooleanPref(R.string.is_personalized_key, false))
        assertTrue(main is MainActivity)
        // Finishing lands on the first tab.
        assertEquals(0, main.v<android.support.design.widget.TabLayout>(R.id.main_tablayout).selectedTabPosition)

        // the user name chosen on the way (the app sends it in lower case) is the account's, and the profile shows it
        assertEquals("newperson", me["user_name"].asString)
        (main.v<ViewGroup>(R.id.main_tablayout).getChildAt(0) as ViewGroup).getChildAt(4).performClick()
        // The fifth tab (index 4) has to settle before its edit-profile menu item is clicked.
        AppRun.settle()
        shadowOf(main).clickMenuItem(R.id.menu_profile_edit)
        val edit = AppRun.follow(main)
        // The edit screen fills the field after loading, so the test waits for the lower-case name
        // to appear.
        assertTrue(AppRun.waitFor { edit.v<RightHintEditTextLayout>(R.id.edit_profile_hint_layout_username).editText.text.toString() == "newperson" })
    }
}
