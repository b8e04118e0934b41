/*
 * Holds helpers shared by the Explore tests in this package, followed by the tests of the four
 * Explore lists. openExplore brings up the main screen on the Explore tab and a chosen sub-tab,
 * and row scrolls a list until a bound row shows a text. rows and follows read a table from the
 * server's JSON data, toolbarIcon picks a toolbar's image button, and returnResult passes a
 * finished screen's result back. The tests click follow, like and get-offer controls on rows, then
 * wait for server tables and row labels to agree. After each change they call row() again rather
 * than reusing an earlier view.
 */
package com.symeren.android.explore

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.google.gson.JsonObject
import com.symeren.android.AppRun
import com.symeren.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** Signed in (on a fresh server, unless [owner] is null), from the app's start: the Explore tab, the sub-tab picked from the title's popup menu. */
internal fun openExplore(owner: Any?, subTab: Int = R.id.menu_explore_places): Activity {
    // With a null owner, neither a server nor a sign-in is set up here; the caller relies on what
    // was set before.
    if (owner != null) {
        AppRun.server(owner)
        AppRun.signIn()
    }
    val main = AppRun.launch()
    val tabs = main.findViewById<TabLayout>(R.id.main_tablayout)
    (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
    // Tab position 1 is the Explore tab just clicked.
    AppRun.waitFor { tabs.selectedTabPosition == 1 }
    // Places shows without the popup, so the title popup is used only for other sub-tabs.
    if (subTab != R.id.menu_explore_places) {
        main.findViewById<View>(R.id.main_toolbar_tv_title).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's item listener directly with the subTab item, instead of clicking a
        // rendered popup row.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(subTab))
    }
    return main
}

/** Scrolls the list row by row (pages load on the way) to the first row showing `text`. */
internal fun row(rv: RecyclerView, text: String): View {
    var i = 0
    // Loops while the adapter grows past i within 2 s. Pages loaded by scrolling raise the count,
    // and the loop ends once no row i appears.
    while (AppRun.waitFor(2000) { (rv.adapter?.itemCount ?: 0) > i }) {
        rv.scrollToPosition(i)
        var texts = emptyList<String>()
        // Waits up to 2 s for row i to be bound with some text; if it never is, texts stays empty
        // and the loop moves on.
        AppRun.waitFor(2000) { rv.findViewHolderForAdapterPosition(i)?.itemView?.let { texts = AppRun.texts(it) }; texts.isNotEmpty() }
        // Matches a whole text exactly, not a substring.
        if (text in texts) return rv.findViewHolderForAdapterPosition(i)!!.itemView
        i++
    }
    // i is the number of rows checked.
    throw AssertionError("no row with $text among $i")
}

internal fun rows(table: String, owner: Any, match: (JsonObject) -> Boolean) =
        AppRun.server(owner).data().getAsJsonArray(table).map { it.asJsonObject }.filter(match)

/**
 * The first ImageButton child of the toolbar; throws NoSuchElementException if there is none.
 */
internal fun toolbarIcon(activity: Activity, toolbarId: Int) = activity.findViewById<Toolbar>(toolbarId)
        .let { t -> (0 until t.childCount).map { t.getChildAt(it) }.first { it is ImageButton } }

/** Hands the result a finished screen set back to the screen that started it. */
internal fun returnResult(from: Activity, to: Activity) =
        shadowOf(to).receiveResult(Intent(to, from.javaClass), shadowOf(from).resultCode, shadowOf(from).resultIntent)

/** The four Explore lists and their actions. */
@RunWith(RobolectricTestRunner::class)
class ExploreTest {

    // Rows of "follows" for client_id 1 with the given resource_type and id.
    private fun follows(type: String, id: Int) = rows("follows", this) {
        it["client_id"].asInt == 1 && it["resource_type"].asString == type && it["resource_id"].asInt == id
    }

    private fun label(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun followAndUnfollowPlaces() {
        val rv = openExplore(this).findViewById<RecyclerView>(R.id.explore_places_rv)
        val skyline = row(rv, "Skyline Terrace")
        assertEquals("FOLLOW", label(skyline, R.id.item_recommended_places_tv_follow))
        skyline.findViewById<View>(R.id.item_recommended_places_btn_follow).performClick()
        assertTrue(AppRun.waitFor { follows("place", 4).isNotEmpty() })
        // The row is looked up again, since the RecyclerView may have rebound or replaced the
        // earlier view.
        assertEquals("FOLLOWING", label(row(rv, "Skyline Terrace"), R.id.item_recommended_places_tv_follow))

        // Velvet Room starts followed, so this tap asks for confirmation first.
        row(rv, "Velvet Room").findViewById<View>(R.id.item_recommended_places_btn_follow).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you sure you want to unfollow?", shadowOf(confirm).message)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppRun.waitFor { follows("place", 1).isEmpty() })
        assertEquals("FOLLOW", label(row(rv, "Velvet Room"), R.id.item_recommended_places_tv_follow))
    }

    @Test
    fun unfollowDeclinedKeepsPlace() {
        val rv = openExplore(this).findViewById<RecyclerView>(R.id.explore_places_rv)
        row(rv, "Velvet Room").findViewById<View>(R.id.item_recommended_places_btn_follow).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The predicate is never true, so this pauses the full second. That gives a wrongly sent
        // unfollow time to reach the server before the checks.
        AppRun.waitFor(1000) { false }
        assertEquals("FOLLOWING", label(row(rv, "Velvet Room"), R.id.item_recommended_places_tv_follow))
        // Exactly one follow row for place 1 remains.
        assertEquals(1, follows("place", 1).size)
    }

    @Test
    fun likeEvent() {
        val main = openExplore(this, R.id.menu_explore_events)
        assertEquals("Events", (main.findViewById<TextView>(R.id.main_toolbar_tv_title)).text.toString())
        val rv = main.findViewById<RecyclerView>(R.id.explore_events_rv)
        // Friday Techno Night has one like and two comments on the server
        val friday = row(rv, "Friday Techno Night")
        // The like and comment counts appear as plain numbers, 1 and 2.
        assertEquals(listOf("1", "2"), listOf(label(friday, R.id.item_feed_tv_like_value), label(friday, R.id.item_feed_event_tv_comment_value)))
        val jazz = row(rv, "Jazz Evening")
        // With no likes the field reads "LIKE". The click sets "1" at once, and a "likes" row for
        // event 2 is awaited after.
        assertEquals("LIKE", label(jazz, R.id.item_feed_tv_like_value))
        jazz.findViewById<View>(R.id.item_feed_event_fl_like).performClick()
        assertEquals("1", label(jazz, R.id.item_feed_tv_like_value))
        assertTrue(AppRun.waitFor { rows("likes", this) { it["client_id"].asInt == 1 && it["resource_type"].asString == "event" && it["resource_id"].asInt == 2 }.isNotEmpty() })
    }

    @Test
    fun getOffer() {
        val rv = openExplore(this, R.id.menu_explore_offers).findViewById<RecyclerView>(R.id.explore_offers_rv)
        val offer = row(rv, "20% off bottles")
        assertEquals("Get offer", label(offer, R.id.item_wallet_offer_btn_get_qr_code))
        offer.findViewById<View>(R.id.item_wallet_offer_btn_get_qr_code).performClick()
        // Offer 3's purchase row is awaited, then the dialog that follows it.
        assertTrue(AppRun.waitFor { rows("purchases", this) { it["client_id"].asInt == 1 && it["offer_id"].asInt == 3 }.isNotEmpty() })
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(AppRun.waitFor { label(row(rv, "20% off bottles"), R.id.item_wallet_offer_btn_get_qr_code) == "Show QR" })
        // Karaoke hour's button is disabled, so it cannot be bought from this list.
        assertFalse(row(rv, "Karaoke hour").findViewById<View>(R.id.item_wallet_offer_btn_get_qr_code).isEnabled)
    }

    @Test
    fun refusedOfferShowsServerMessage() {
        val rv = openExplore(this, R.id.menu_explore_offers).findViewById<RecyclerView>(R.id.explore_offers_rv)
        row(rv, "20% off bottles").findViewById<View>(R.id.item_wallet_offer_btn_get_qr_code).performClick()
        // Not asserted here, only awaited; the purchase dialog is dismissed before the second
        // offer is tried.
        AppRun.waitFor { rows("purchases", this) { it["offer_id"].asInt == 3 }.isNotEmpty() }
        ShadowDialog.getLatestDialog()?.dismiss()
        row(rv, "Free entry before 23:00").findViewById<View>(R.id.item_wallet_offer_btn_get_qr_code).performClick()
        // The server's refusal text must appear verbatim as the toast.
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == "You need 30 bonuses, you have 20" })
        // After the refusal the button still reads "Get offer".
        assertEquals("Get offer", label(row(rv, "Free entry before 23:00"), R.id.item_wallet_offer_btn_get_qr_code))
    }

    @Test
    fun followAndUnfollowPeople() {
        val rv = openExplore(this, R.id.menu_explore_people).findViewById<RecyclerView>(R.id.explore_people_rv)
        val dana = row(rv, "Dana Li")
        // Exact ordered row texts, starting at 0 followers.
        assertEquals(listOf("Dana Li", "0 followers", "FOLLOW"), AppRun.texts(dana))
        dana.findViewById<View>(R.id.item_explore_people_btn_follow).performClick()
        assertTrue(AppRun.waitFor { follows("client", 4).isNotEmpty() })
        // After the follow the count becomes the singular "1 follower".
        assertTrue(AppRun.waitFor { AppRun.texts(row(rv, "Dana Li")) == listOf("Dana Li", "1 follower", "FOLLOWING") })

        // Bella Chen starts followed. Unlike places, no confirmation is clicked, and the follow
        // row for client 2 must disappear, leaving "0 followers".
        row(rv, "Bella Chen").findViewById<View>(R.id.item_explore_people_btn_follow).performClick()
        assertTrue(AppRun.waitFor { follows("client", 2).isEmpty() })
        assertTrue(AppRun.waitFor { AppRun.texts(row(rv, "Bella Chen")) == listOf("Bella Chen", "0 followers", "FOLLOW") })
    }

    @Test
    fun failedFollowRevertsButton() {
        val rv = openExplore(this, R.id.menu_explore_people).findViewById<RecyclerView>(R.id.explore_people_rv)
        val dana = row(rv, "Dana Li")
        // Shut down after the row is found, so only the follow request fails.
        AppRun.server(this).shutdown()
        dana.findViewById<View>(R.id.item_explore_people_btn_follow).performClick()
        // The label flips to FOLLOWING at once, then must revert to FOLLOW once the request fails.
        assertEquals("FOLLOWING", label(dana, R.id.item_explore_people_tv_follow))
        assertTrue(AppRun.waitFor { label(row(rv, "Dana Li"), R.id.item_explore_people_tv_follow) == "FOLLOW" })
    }

    @Test
    fun peopleLoadNextPage() {
        val rv = openExplore(this, R.id.menu_explore_people).findViewById<RecyclerView>(R.id.explore_people_rv)
        // The first load gives at least ten people.
        assertTrue(AppRun.waitFor { (rv.adapter?.itemCount ?: 0) >= 10 })
        row(rv, "Lena Qin")
        // Scrolling down to Lena Qin loads the next page, bringing the total to exactly 11.
        assertEquals(11, rv.adapter!!.itemCount)
    }
}
