/*
 * Holds ProfileRun, the steps the profile test files share, and ProfileTest, which checks the
 * signed-in user's own profile. ProfileRun starts the app signed in on the Profile tab and lays
 * out RecyclerViews tall enough to read all their rows. It also finds rows by text, reads users
 * and follows from the test server's data, answers alerts and bottom sheets, and hands a child
 * screen's result back to its parent. The tests page through the profile's activities and use the
 * Places, Followers and Following counters to follow and unfollow. Each change is checked in both
 * the list and the server's follows.
 */
package com.symeren.android.profile

import android.app.Activity
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.JsonObject
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.profile.ProfileFragment
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE

/** Shared steps of the profile tests: the app from its start, signed in, on the Profile tab. */
internal object ProfileRun {

    /**
     * A pageSize of 0 leaves the server's page size as it is, and sign-in comes before launch so
     * the app starts signed in. Tab 4 is the Profile tab; the parent of its custom view is clicked
     * because that is the view that takes the tab click. The wait ends once the user's full name
     * is shown.
     */
    fun openProfile(owner: Any, pageSize: Int = 0): MainActivity {
        val server = AppRun.server(owner)
        if (pageSize > 0) server.setPageSize(pageSize)
        AppRun.signIn()
        val main = AppRun.launch() as MainActivity
        val tab = main.findViewById<TabLayout>(R.id.main_tablayout).getTabAt(4)!!
        (tab.customView!!.parent as View).performClick()
        assertTrue(AppRun.waitFor { AppRun.texts(main).contains("Alex Morgan") })
        return main
    }

    /**
     * Reads the fragment from the framework fragmentManager; first() fails if no ProfileFragment
     * is attached.
     */
    fun profileList(main: MainActivity): RecyclerView =
            main.fragmentManager.fragments.filterIsInstance<ProfileFragment>().first().view!!.findViewById(R.id.profile_rv)

    /** The texts of every row (the list is laid out tall enough to bind them all). */
    fun rows(rv: RecyclerView): List<String> {
        // Exact specs of 480 by 8000 pixels make RecyclerView create children for that whole
        // height instead of a screen's worth.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 8000)
        return AppRun.texts(rv)
    }

    fun row(rv: RecyclerView, text: String): View {
        rows(rv)
        // The rows call above binds the children. The first child whose texts include the given
        // text is returned, and first fails if none does.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { AppRun.texts(it).contains(text) }
    }

    /** The header's Places / Followers / Following counter opens its screen. */
    fun openFromHeader(main: MainActivity, id: Int): Activity {
        val rv = profileList(main)
        // rows lays the list out first, so the header's counter views exist before findViewById
        // looks for them.
        rows(rv)
        rv.findViewById<View>(id).performClick()
        return AppRun.follow(main)
    }

    /**
     * Reads the stored record straight from the server data, id 1 by default, which is the record
     * the edit tests change. first fails if the id is absent.
     */
    fun user(owner: Any, id: Int = 1): JsonObject =
            AppRun.server(owner).data().getAsJsonArray("users").map { it.asJsonObject }.first { it["id"].asInt == id }

    /**
     * Client 1 is fixed as the follower, and type is the resource_type, such as place or client.
     */
    fun follows(owner: Any, type: String, id: Int): Boolean = AppRun.server(owner).data().getAsJsonArray("follows").map { it.asJsonObject }
            .any { it["client_id"].asInt == 1 && it["resource_type"].asString == type && it["resource_id"].asInt == id }

    /** Waits for the alert with this message (a loading dialog may show before it) and taps its positive button. */
    fun confirm(message: Int) {
        val text = AppRun.app.getString(message)
        // The wait is not asserted; the assert below reports the message seen if it times out.
        // Idling the main looper after the tap runs the work the button posted.
        AppRun.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message?.toString() == text } == true }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(text, shadowOf(alert).message?.toString())
        alert.getButton(BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The bottom sheet (a support DialogFragment) the screen shows. */
    fun sheet(a: Activity): View {
        AppRun.settle()
        // Settling first lets the fragment transaction add the sheet. The last DialogFragment is
        // the one added most recently, and its window's decor view holds the sheet's views.
        return (a as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!.window!!.decorView
    }

    /** Hands a finished screen's result back to the screen that started it. */
    fun back(parent: Activity, child: Activity) {
        // The child's own start Intent identifies the request, so the parent receives the child's
        // result code and data as its activity result.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        AppRun.settle()
    }
}

/** My profile and activity, followed places, followers / following. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun myProfileShowsHeaderAndPagesThroughActivities() {
        val main = ProfileRun.openProfile(this, pageSize = 3)
        val rv = ProfileRun.profileList(main)
        // seven activities in pages of three: the oldest (following Bella) comes with the third page
        assertTrue(AppRun.waitFor { ProfileRun.rows(rv).count { it.startsWith("You ") } == 7 })
        // Activity labels begin with "You " while header and subject texts don't. The list is read
        // again after the wait for the checks below.
        val rows = ProfileRun.rows(rv)
        // The first ten texts are the header's eight (name, bio, three counts with their labels),
        // then the newest activity's label and subject.
        assertEquals(listOf("Alex Morgan", "Out most weekends.", "2", "Places", "2", "Followers", "2", "Following",
                "You liked offer", "Two cocktails for one"), rows.take(10))
        // Each activity is a label followed by its subject, so the text after the last follow-user
        // label names who was followed.
        assertEquals("Bella Chen", rows[rows.lastIndexOf("You started to follow user") + 1])
        assertTrue(rows.toString(), "You checked in at the event" in rows)

        // tapping an activity opens what it is about
        ProfileRun.row(rv, "Bella Chen").performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(PublicProfileActivity::class.java.name, opened.component!!.className)
        // userId defaults to -1 here so an absent extra fails; 2 is the followed user's id.
        assertEquals(2, opened.getIntExtra("userId", -1))
    }

    @Test
    fun followedPlacesUnfollowFollowAgainAndProfileShowsTheNewActivity() {
        val main = ProfileRun.openProfile(this)
        val places = ProfileRun.openFromHeader(main, R.id.item_profile_header_places_container)
        val list = places.findViewById<RecyclerView>(R.id.following_places_rv)
        assertTrue(AppRun.waitFor { ProfileRun.rows(list).containsAll(listOf("Velvet Room", "Harbour Lounge")) })

        ProfileRun.row(list, "Velvet Room").findViewById<View>(R.id.item_recommended_places_btn_follow).performClick()
        // Unfollowing asks for confirmation, while following again below goes through with no
        // alert.
        ProfileRun.confirm(R.string.text_unfollow_confirmation)
        assertTrue(AppRun.waitFor { !ProfileRun.follows(this, "place", 1) })
        assertTrue(AppRun.waitFor { AppRun.texts(ProfileRun.row(list, "Velvet Room")).contains("FOLLOW") })

        ProfileRun.row(list, "Velvet Room").findViewById<View>(R.id.item_recommended_places_btn_follow).performClick()
        assertTrue(AppRun.waitFor { ProfileRun.follows(this, "place", 1) })
        assertTrue(AppRun.waitFor { AppRun.texts(ProfileRun.row(list, "Velvet Room")).contains("FOLLOWING") })

        ProfileRun.row(list, "Velvet Room").performClick()
        val details = shadowOf(places).nextStartedActivity
        assertEquals(PlaceDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(1, details.getIntExtra("placeId", 0))

        // back on the profile tab (its onResume) the newer activity is put on top
        places.finish()
        main.fragmentManager.fragments.filterIsInstance<ProfileFragment>().first().onResume()
        val rv = ProfileRun.profileList(main)
        // Index 8 is the first activity's label, right after the eight header texts, and index 9
        // is its subject.
        assertTrue(AppRun.waitFor { ProfileRun.rows(rv)[8] == "You started to follow place" })
        assertEquals("Velvet Room", ProfileRun.rows(rv)[9])
    }

    @Test
    fun followersListUnfollowsFromItsChipAndOpensAProfile() {
        val main = ProfileRun.openProfile(this)
        val followers = ProfileRun.openFromHeader(main, R.id.item_profile_header_followers_container)
        assertTrue(AppRun.texts(followers).contains(AppRun.app.getString(R.string.text_followers)))
        val list = followers.findViewById<RecyclerView>(R.id.follow_rv)
        assertTrue(AppRun.waitFor { ProfileRun.rows(list) == listOf("Bella Chen", "FOLLOWING", "Chris Wang", "FOLLOWING") })

        // On this list the chip unfollows at once with no confirmation, and only that row's label
        // flips to FOLLOW.
        ProfileRun.row(list, "Bella Chen").findViewById<View>(R.id.item_followers_btn_follow).performClick()
        assertTrue(AppRun.waitFor { !ProfileRun.follows(this, "client", 2) })
        assertEquals(listOf("Bella Chen", "FOLLOW", "Chris Wang", "FOLLOWING"), ProfileRun.rows(list))

        ProfileRun.row(list, "Chris Wang").performClick()
        val profile = shadowOf(followers).nextStartedActivity
        assertEquals(PublicProfileActivity::class.java.name, profile.component!!.className)
        // 3 is the second follower's user id.
        assertEquals(3, profile.getIntExtra("userId", -1))
    }
}
