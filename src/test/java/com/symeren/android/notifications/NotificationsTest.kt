/*
 * Covers the Feed toolbar badges and NotificationsActivity, with its friends' activity tab at
 * index 0 and invitations tab at index 1. openFeed signs in, launches the main screen and waits
 * for the right badge. openNotifications then follows a click on that badge to the notifications
 * screen. Other users' actions are posted straight to the server with OkHttp under their own
 * tokens, and PushManager.deliverMessage then feeds the matching push. Checks read the lists, the
 * tabs' red dots, started intents, dialogs, toasts and the server's data.
 */
package com.symeren.android.notifications

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.baidu.android.pushservice.PushManager
import com.google.gson.JsonObject
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.notifications.NotificationsActivity
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Badges and opening notifications, friends' activity, invitations. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * Created lazily by AppRun.server(this); data() and tokenFor are read from it for checks and
     * requests.
     */
    private val server by lazy { AppRun.server(this) }

    /**
     * Null when the toolbar menu lacks the item, so callers use ?. or !!.
     */
    private fun item(main: Activity, id: Int): MenuItem? = main.findViewById<Toolbar>(R.id.main_toolbar).menu.findItem(id)

    /**
     * Text of the counter inside the invites item's action view, e.g. "+2"; null if any step along
     * the way is missing.
     */
    private fun counter(main: Activity) = item(main, R.id.menu_feed_invites_counter)?.actionView
        ?.findViewById<TextView>(R.id.layout_invites_tv_counter)?.text?.toString()

    /** Signed in, on the Feed tab once the counts have come: the invitations counter, or the bell when there are none. */
    private fun openFeed(email: String = "user@example.com", invites: String? = "+2"): Activity {
        // Reads the lazy property only to create the server before sign-in and launch.
        server
        AppRun.signIn(email)
        val main = AppRun.launch()
        main.findViewById<TabLayout>(R.id.main_tablayout).getTabAt(0)!!.select()
        // With invites = null it waits for the bell visible and the counter hidden; otherwise for
        // a visible counter showing exactly invites.
        assertTrue(AppRun.waitFor {
            if (invites == null) item(main, R.id.menu_feed_bell)?.isVisible == true && item(main, R.id.menu_feed_invites_counter)?.isVisible == false
            else item(main, R.id.menu_feed_invites_counter)?.isVisible == true && counter(main) == invites
        })
        return main
    }

    private fun openNotifications(main: Activity, via: Int = R.id.menu_feed_invites_counter): Activity {
        val menuItem = item(main, via)!!
        // An item with an action view gets the click on that view; any other item is run through
        // the menu's performIdentifierAction.
        if (menuItem.actionView != null) menuItem.actionView.performClick()
        else main.findViewById<Toolbar>(R.id.main_toolbar).menu.performIdentifierAction(via, 0)
        return AppRun.follow(main).also { assertTrue(it is NotificationsActivity) }
    }

    private fun tab(screen: Activity, index: Int) = screen.findViewById<TabLayout>(R.id.notifications_tablayout).getTabAt(index)!!

    /**
     * True when the red dot in the tab's custom view is visible; a tab without a custom view
     * throws.
     */
    private fun tabDot(screen: Activity, index: Int) =
        tab(screen, index).customView!!.findViewById<View>(R.id.notification_tab_iv_red_dot).visibility == View.VISIBLE

    /**
     * Only the row views attached to the RecyclerView, not every adapter item.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }

    /**
     * Looks up the invite by id in the server data; first throws if no invite has it.
     */
    private fun invite(id: Int): JsonObject =
        server.data()["invites"].asJsonArray.map { it.asJsonObject }.first { it["id"].asInt == id }

    /** What another user (or this one on another device) does, straight to the server. */
    private fun postAs(email: String, path: String, vararg fields: Pair<String, String>) {
        // Form-encoded body from the pairs, sent with the bearer token the server issues for
        // email; a failed response fails the test and shows the response.
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(AppRun.app.getString(R.string.api_base_url) + path)
            .header("Authorization", "Bearer " + server.tokenFor(email)).post(body).build()
        OkHttpClient().newCall(request).execute().use { assertTrue(it.toString(), it.isSuccessful) }
    }

    /**
     * Top-level title and description, with type, resource type and id in custom_content, plus
     * invitations_count only when it is given.
     */
    private fun push(type: String, resourceType: String, resourceId: Int, invitations: Int? = null) = JsonObject().apply {
        addProperty("title", "Symeren")
        addProperty("description", "Something new")
        add("custom_content", JsonObject().apply {
            addProperty("type", type)
            addProperty("resource_type", resourceType)
            addProperty("resource_id", resourceId)
            invitations?.let { addProperty("invitations_count", it) }
        })
    }.toString()

    @Test
    fun feedBadgesOpenNotificationsAndReturnClearsThem() {
        val main = openFeed()
        // With invites pending, the counter takes the bell's place.
        assertFalse(item(main, R.id.menu_feed_bell)!!.isVisible)

        val screen = openNotifications(main)
        // Opened from the counter, the intent asks for both tab dots.
        assertTrue(screen.intent.getBooleanExtra("showFriendsDot", false))
        assertTrue(screen.intent.getBooleanExtra("showInvitesDot", false))
        assertTrue(tabDot(screen, 1)) // the friends' dot is gone once their list is shown

        screen.onBackPressed()
        // Back sets RESULT_OK. The test hands that result to main as coming from
        // NotificationsActivity, after which the counter is hidden and the bell is back.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        shadowOf(main).receiveResult(Intent(main, NotificationsActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(AppRun.waitFor { item(main, R.id.menu_feed_bell)!!.isVisible && !item(main, R.id.menu_feed_invites_counter)!!.isVisible })
    }

    @Test
    fun friendsActivityPagedNewerOnPushAndRowOpensTarget() {
        val screen = openNotifications(openFeed())
        val rv = screen.findViewById<RecyclerView>(R.id.notifications_friends_rv)
        // At least 10 rows form the first page, and the friends' dot is off while this tab is
        // shown.
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount >= 10 })
        assertFalse(tabDot(screen, 0))

        // Scrolled down as a finger does, row after row; the next page comes before the end.
        repeat(30) { if (rv.adapter!!.itemCount <= 11) rv.scrollBy(0, rv.height / 3); AppRun.waitFor(100) { false } }
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount > 11 })
        val loaded = rv.adapter!!.itemCount

        // Bella follows a place now; the push about it fetches only what is newer than the top row.
        val placeName = server.data()["places"].asJsonArray.map { it.asJsonObject }.first { it["id"].asInt == 2 }["name"].asString
        // Bella follows place 2 through the followers endpoint, and the push names place 2.
        postAs("bella@example.com", "followers", "follower[resource_id]" to "2", "follower[resource_type]" to "place")
        assertTrue(PushManager.deliverMessage(screen, push("notification", "place", 2), ""))
        // The count must grow by exactly one over what was loaded, and the new row turns the
        // friends' dot on.
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == loaded + 1 })
        assertTrue(tabDot(screen, 0))

        rv.scrollToPosition(0)
        // After scrolling to the top, the first row names the place and starts with Bella;
        // clicking it starts PlaceDetailsActivity with placeId 2.
        assertTrue(AppRun.waitFor { rv.getChildAt(0)?.let { AppRun.texts(it).contains(placeName) } == true })
        assertTrue(AppRun.texts(rv.getChildAt(0)).any { it.startsWith("Bella ") })
        rv.getChildAt(0).performClick()
        val target = shadowOf(screen).nextStartedActivity
        assertEquals(PlaceDetailsActivity::class.java.name, target.component!!.className)
        assertEquals(2, target.getIntExtra("placeId", 0))
    }

    @Test
    fun acceptAndDeclineInvitations() {
        val screen = openNotifications(openFeed())
        tab(screen, 1).select()
        val rv = screen.findViewById<RecyclerView>(R.id.notifications_invites_rv)
        // Invite rows have an accept button, and only place invites also have the place-name view,
        // which tells the two kinds apart. Returns null when no such row is attached.
        fun row(place: Boolean) = rows(rv).firstOrNull {
            it.findViewById<View>(R.id.item_event_invite_btn_accept) != null && (it.findViewById<View>(R.id.item_place_invite_tv_place_name) != null) == place
        }
        assertTrue(AppRun.waitFor { row(true) != null && row(false) != null })

        // An event invite is accepted on the tickets screen of the event.
        row(false)!!.findViewById<View>(R.id.item_event_invite_btn_accept).performClick()
        val tickets = shadowOf(screen).nextStartedActivity
        // The tickets screen gets event id 3 and invite id 2. The event row stays listed, since
        // accepting it only opened that screen.
        assertEquals(TicketsCategoriesActivity::class.java.name, tickets.component!!.className)
        assertEquals(3, tickets.getIntExtra("id", 0))
        assertEquals(2, tickets.getIntExtra("inviteId", 0))

        row(false)!!.findViewById<View>(R.id.item_event_invite_btn_decline).performClick()
        // Declining removes the event row and stores invite 2 as declined.
        assertTrue(AppRun.waitFor { row(false) == null })
        assertEquals("declined", invite(2)["status"].asString)

        row(true)!!.findViewById<View>(R.id.item_event_invite_btn_accept).performClick()
        // Accepting the place invite shows a reward dialog naming the inviter and removes the row;
        // invite 1 is stored as accepted.
        assertTrue(AppRun.waitFor { rewardText() != null && row(true) == null })
        assertTrue(rewardText()!!.startsWith("You accepted Bella Chen's invite"))
        assertEquals("accepted", invite(1)["status"].asString)
    }

    /**
     * The description of the first showing dialog that has the reward description view, or null if
     * there is none.
     */
    private fun rewardText() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .mapNotNull { it.findViewById<TextView>(R.id.dialog_reward_tv_description)?.text?.toString() }.firstOrNull()

    @Test
    fun invitationPushFetchesTheNewInviteAndShowsTheTabDot() {
        val screen = openNotifications(openFeed())
        tab(screen, 1).select()
        val rv = screen.findViewById<RecyclerView>(R.id.notifications_invites_rv)
        // Two invites at first, and no dot while this tab is open.
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 2 && !tabDot(screen, 1) })

        // Chris invites client 1 to place 1; after the matching push with invitations_count 3, the
        // list grows to 3 and the dot comes on.
        postAs("chris@example.com", "places/1/invite", "client_invite[client_id]" to "1")
        assertTrue(PushManager.deliverMessage(screen, push("invitation", "place", 1, invitations = 3), ""))
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 3 })
        assertTrue(tabDot(screen, 1))
    }

    @Test
    fun acceptWithoutConnectionShowsNoInternetAndKeepsTheCard() {
        val screen = openNotifications(openFeed())
        tab(screen, 1).select()
        val rv = screen.findViewById<RecyclerView>(R.id.notifications_invites_rv)
        fun placeRow() = rows(rv).firstOrNull { it.findViewById<View>(R.id.item_place_invite_tv_place_name) != null }
        assertTrue(AppRun.waitFor { placeRow() != null })

        server.shutdown()
        // Earlier toasts are cleared, so the toast checked must come from this accept.
        ShadowToast.reset()
        placeRow()!!.findViewById<View>(R.id.item_event_invite_btn_accept).performClick()
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.text_no_internet) })
        // The card stays listed and no reward dialog is shown.
        assertNotNull(placeRow())
        assertEquals(null, rewardText())
    }

    @Test
    fun bellOpensNotificationsWithEmptyListsShowingPlaceholders() {
        // Dana has no invites, so openFeed waits for the bell alone and the bell opens the screen.
        // Both lists then show placeholders and neither tab has a dot.
        val screen = openNotifications(openFeed("dana@example.com", invites = null), via = R.id.menu_feed_bell)
        assertTrue(AppRun.waitFor { screen.findViewById<View>(R.id.notifications_friends_tv_placeholder).visibility == View.VISIBLE })
        tab(screen, 1).select()
        assertTrue(AppRun.waitFor { screen.findViewById<View>(R.id.notifications_invites_tv_placeholder).visibility == View.VISIBLE })
        assertFalse(tabDot(screen, 0))
        assertFalse(tabDot(screen, 1))
    }
}
