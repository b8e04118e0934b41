/*
 * Tests another user's public profile screen against the test server. Most tests sign in through
 * ProfileRun, then build PublicProfileActivity directly with Robolectric from an Intent carrying
 * userId or userName. They wait until the header's ten texts are bound. One test reaches the
 * screen from the Following list instead, and one starts it with no sign-in. The more-options
 * sheet drives block, unblock and report, and each action is checked in the server's follows,
 * blocks or abuses data as well as in the header or alerts.
 */
package com.symeren.android.profile

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.ValidateTextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Someone's public profile, follow / unfollow, block / unblock, report. */
@RunWith(RobolectricTestRunner::class)
class PublicProfileTest {

    /** A public profile opened (signed in) with the given extra, as the screens and links that show one do. */
    private fun openPublic(key: String, value: Any, main: Activity = ProfileRun.openProfile(this)): Activity {
        // Int values go in as Int extras and everything else is cast to String, so any other type
        // throws ClassCastException.
        val intent = Intent(main, PublicProfileActivity::class.java)
        if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String)
        // setup runs the activity through create, start and resume. The wait ends once the list
        // has bound all ten header texts.
        val profile = Robolectric.buildActivity(PublicProfileActivity::class.java, intent).setup().get()
        assertTrue(AppRun.waitFor { header(profile).size == 10 })
        return profile
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.public_profile_rv)

    /** Name, @user name, places / followers / following counts, follow button, message button. */
    private fun header(a: Activity) = ProfileRun.rows(list(a)).take(10)

    private fun more(a: Activity): View {
        a.findViewById<View>(R.id.public_profile_iv_more).performClick()
        return ProfileRun.sheet(a)
    }

    /**
     * True while any stored block names user 4 as blocked, whoever made it.
     */
    private fun blocked(): Boolean = AppRun.server(this).data().getAsJsonArray("blocks").any { it.asJsonObject["blocked_id"].asInt == 4 }

    @Test
    fun publicProfileFromTheFollowingListPagesThroughActivities() {
        val main = ProfileRun.openProfile(this, pageSize = 3)
        val following = ProfileRun.openFromHeader(main, R.id.item_profile_header_following_container)
        val users = following.findViewById<RecyclerView>(R.id.follow_rv)
        assertTrue(AppRun.waitFor { ProfileRun.rows(users).contains("Bella Chen") })
        ProfileRun.row(users, "Bella Chen").performClick()
        val profile = AppRun.follow(following)
        // eight activities (after the header's ten texts) in pages of three
        fun activities() = ProfileRun.rows(list(profile)).drop(10).count { it.startsWith("Bella ") }
        // activities drops the ten header texts, leaving only activity rows, which begin with the
        // user's first name. The wait is not asserted, so assertEquals reports the count seen if
        // paging stops short.
        AppRun.waitFor { activities() == 8 }
        assertEquals(8, activities())
        assertTrue(ProfileRun.rows(list(profile)).toString(), "Bella is interested in the event" in ProfileRun.rows(list(profile)))
        // Unlike the own profile, this header has the @ user name second and ends with the follow
        // and message buttons, which makes ten texts.
        assertEquals(listOf("Bella Chen", "@bella", "2", "Places", "1", "Followers", "1", "Following", "FOLLOWING", "Send a message to Bella"),
                header(profile))

        // For another user: the places Bella follows
        list(profile).findViewById<View>(R.id.item_profile_header_places_container).performClick()
        val places = AppRun.follow(profile).findViewById<RecyclerView>(R.id.following_places_rv)
        AppRun.waitFor { ProfileRun.rows(places).containsAll(listOf("Velvet Room", "Blue Note Cellar")) }
        // Filtering to the three known places and sorting keeps the check free of row order and
        // other texts; the third place must be absent from this user's list.
        assertEquals(listOf("Blue Note Cellar", "Velvet Room"), ProfileRun.rows(places).filter { it in listOf("Velvet Room", "Harbour Lounge", "Blue Note Cellar") }.sorted())
    }

    @Test
    fun publicProfileByUserName() {
        val profile = openPublic("userName", "chrisw")
        assertEquals(listOf("Chris Wang", "@chrisw", "1", "Places"), header(profile).take(4))
        assertTrue(ProfileRun.rows(list(profile)).contains("Chris started to follow user"))
    }

    @Test
    fun withoutASignInThePublicProfileSendsToWelcome() {
        // The server is started but no sign-in happens, so the screen sends the user straight to
        // Welcome.
        AppRun.server(this)
        val intent = Intent(AppRun.app, PublicProfileActivity::class.java).putExtra("userId", 2)
        val profile = Robolectric.buildActivity(PublicProfileActivity::class.java, intent).setup().get()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test
    fun followThenUnfollowFromTheHeader() {
        val profile = openPublic("userId", 4)
        // subList(4, 9) covers indices 4 to 8: the followers count and label, the following count
        // and label, and the follow button.
        assertEquals(listOf("0", "Followers", "0", "Following", "FOLLOW"), header(profile).subList(4, 9))
        list(profile).findViewById<View>(R.id.item_profile_btn_follow).performClick()
        assertTrue(AppRun.waitFor { ProfileRun.follows(this, "client", 4) })
        // Following moves the followers count from 0 to 1 and the button to FOLLOWING; unfollowing
        // below reverses both.
        assertTrue(AppRun.waitFor { header(profile).subList(4, 9) == listOf("1", "Followers", "0", "Following", "FOLLOWING") })

        list(profile).findViewById<View>(R.id.item_profile_btn_follow).performClick()
        assertTrue(AppRun.waitFor { !ProfileRun.follows(this, "client", 4) })
        assertTrue(AppRun.waitFor { header(profile).subList(4, 9) == listOf("0", "Followers", "0", "Following", "FOLLOW") })
    }

    @Test
    fun blockAfterConfirmationThenUnblock() {
        val main = ProfileRun.openProfile(this)
        val profile = openPublic("userId", 4, main)
        // Blocking asks first, then shows a success alert once the block is stored, and the screen
        // finishes.
        more(profile).findViewById<View>(R.id.dialog_block_abuse_tv_block).performClick()
        ProfileRun.confirm(R.string.text_block_confirmation)
        assertTrue(AppRun.waitFor { blocked() })
        ProfileRun.confirm(R.string.text_block_success)
        assertTrue(profile.isFinishing)

        // Reopened on the same main screen, the sheet's block item now reads Unblock. Unblocking
        // skips the confirmation and only shows the success alert.
        val again = openPublic("userId", 4, main)
        val sheet = more(again)
        assertTrue(AppRun.texts(sheet).contains("Unblock"))
        sheet.findViewById<View>(R.id.dialog_block_abuse_tv_block).performClick()
        assertTrue(AppRun.waitFor { !blocked() })
        ProfileRun.confirm(R.string.text_unblock_success)
    }

    @Test
    fun reportAUser() {
        val profile = openPublic("userId", 3)
        more(profile).findViewById<View>(R.id.dialog_block_abuse_tv_report).performClick()
        AppRun.settle()
        // The report screen is started for a result, and the test builds that screen itself from
        // the recorded Intent.
        val started = shadowOf(profile).nextStartedActivityForResult
        assertEquals(ReportActivity.REQUEST_CODE, started.requestCode)
        val report = Robolectric.buildActivity(ReportActivity::class.java, started.intent).setup().get()
        report.findViewById<ValidateTextInputLayout>(R.id.write_report_til_report).editText!!.setText("Spam messages")
        report.findViewById<View>(R.id.write_report_tv_send).performClick()
        assertTrue(AppRun.waitFor { report.isFinishing })
        val abuse = AppRun.server(this).data().getAsJsonArray("abuses")[0].asJsonObject
        // resource_id is read with asString, so the stored number 3 compares as text.
        assertEquals(listOf("client", "3", "Spam messages"), listOf(abuse["resource_type"].asString, abuse["resource_id"].asString, abuse["text"].asString))

        // Returning the report screen's result makes the profile show the report-sent alert and
        // then finish.
        ProfileRun.back(profile, report)
        ProfileRun.confirm(R.string.text_report_was_sent)
        assertTrue(profile.isFinishing)
    }
}
