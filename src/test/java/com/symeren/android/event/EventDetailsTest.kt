/*
 * Drives the app under Robolectric against a test server to check the event screen: its header,
 * info list, following, followers, invites and venue link. EventScreens holds the shared way in.
 * It starts the server for an owner, signs in and launches the main screen, then waits for
 * Discover's list. It finds the section row by its first text and the card by its text, taps the
 * card and follows to the screen that opens. Each test then acts on views and checks either the
 * views or the server records read through PlaceScreens.data. Failure tests shut the server down
 * after the screen has loaded and before the tap they test.
 */
package com.symeren.android.event

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.place.PlaceScreens
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.event.followers.EventFollowersActivity
import com.symeren.android.ui.main.details.event.followers.friends.EventFriendFollowersActivity
import com.symeren.android.ui.main.details.invites.PeopleToInviteActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.discover.DiscoverFragment
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The way into an event, an offer or a news post the user takes (Discover), and reading their screens. */
internal object EventScreens {
    /** Signed in, on Discover: the main screen and the card [name] of the section [section]. */
    fun discoverCard(owner: Any, section: String, name: String): Pair<MainActivity, View> {
        // The server is started before sign-in and launch, so the first requests of the main
        // screen already have it to reach.
        AppRun.server(owner)
        AppRun.signIn()
        val main = AppRun.launch() as MainActivity
        // Discover must already be attached to the main screen's fragment manager; first() throws
        // if no DiscoverFragment is there.
        val discover = main.fragmentManager.fragments.filterIsInstance<DiscoverFragment>().first()
        val rv = discover.view!!.findViewById<RecyclerView>(R.id.discover_rv)
        // An empty adapter means Discover has not loaded yet, so the section rows below could not
        // be found.
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount > 0 })
        // A section is recognised by its title being the first text of its row, e.g. "Tonight" or
        // "Popular places".
        val row = PlaceScreens.rows(rv).first { AppRun.texts(it).firstOrNull() == section }
        // The section row holds its cards in a nested RecyclerView, and the first one found in the
        // row's views is used.
        val cards = PlaceScreens.allViews(row).filterIsInstance<RecyclerView>().first()
        val card = (0 until cards.adapter!!.itemCount).map {
            // Each position is scrolled to and laid out at 480 by 600 so that its view holder is
            // bound. findViewHolderForAdapterPosition gives null for an unbound position, and !!
            // would then fail. map is eager, so every position is visited before first picks the
            // card.
            cards.scrollToPosition(it); PlaceScreens.layout(cards, 480, 600); cards.findViewHolderForAdapterPosition(it)!!.itemView
        }.first { card -> PlaceScreens.allViews(card).any { it is TextView && it.text.toString() == name } }
        // The main screen is returned with the card so that callers can act on the server before
        // the tap, and then follow from that screen.
        return main to card
    }

    /** Signed in, on Discover: taps the card [name] of [section] and follows to the screen it opens. */
    fun open(owner: Any, section: String, name: String): Activity {
        val (main, card) = discoverCard(owner, section, name)
        // The click only asks for the next screen; AppRun.follow takes the activity started from
        // main and returns it.
        card.performClick()
        return AppRun.follow(main)
    }

    /** Opens the event [name] from Discover's Tonight section and waits for its header. */
    fun openEvent(owner: Any, name: String = "Friday Techno Night"): EventDetailsActivity {
        val event = open(owner, "Tonight", name) as EventDetailsActivity
        // The screen may open before its data arrives, so the test waits for the name to be shown
        // instead of checking it at once.
        assertTrue(AppRun.waitFor { event.findViewById<TextView>(R.id.event_details_tv_name).text == name })
        return event
    }

    /** Taps the tab [index] of the event screen. */
    fun tab(screen: Activity, index: Int) {
        val tabs = screen.findViewById<TabLayout>(R.id.event_details_tl_titles)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        AppRun.settle()
    }
}

/** View an event, follow it, its followers, invite friends, answer an invite, its venue. */
@RunWith(RobolectricTestRunner::class)
class EventDetailsTest {

    /**
     * Lazy, so AppRun.server is called on first use. By then the screen helpers have already
     * called it with this same test as owner.
     */
    private val server by lazy { AppRun.server(this) }

    private fun info(event: Activity) = PlaceScreens.list(event, R.id.event_details_info_rv)

    /**
     * The follow row is the one row of the info list that contains a follow button. first() throws
     * if the list has not bound it.
     */
    private fun followRow(event: Activity) = PlaceScreens.rows(info(event)).first { it.findViewById<View>(R.id.event_info_btn_follow) != null }

    /**
     * Returns the follower count text, then the button text, e.g. ["1 people follow", "FOLLOW"].
     */
    private fun followTexts(event: Activity) = followRow(event).let {
        listOf(it.findViewById<TextView>(R.id.event_info_tv_followers).text.toString(), it.findViewById<TextView>(R.id.event_info_tv_follow).text.toString())
    }

    /**
     * True while the server holds a follow by client_id 1 of the event with the given id. It is
     * checked both ways, to see a follow appear and to see it go.
     */
    private fun follows(event: Int) = PlaceScreens.data(server, "follows")
            .any { it["client_id"].asInt == 1 && it["resource_type"].asString == "event" && it["resource_id"].asInt == event }

    /**
     * first() throws when no invite has that id, so a test using it fails rather than reading
     * another invite's status.
     */
    private fun inviteStatus(id: Int) = PlaceScreens.data(server, "invites").first { it["id"].asInt == id }["status"].asString

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun viewTheEvent() {
        val event = EventScreens.openEvent(this)
        assertEquals(listOf("Party", "Friday Techno Night", "1", "2", "Get pass"), AppRun.texts(event.findViewById<View>(R.id.event_details_rl_header)))
        assertEquals(listOf("Info", "Offers", "News", "Photos"), AppRun.texts(event.findViewById<View>(R.id.event_details_tl_titles)))
        val texts = PlaceScreens.rows(info(event)).flatMap { AppRun.texts(it) }
        for (shown in listOf("1 people follow", "FOLLOW", "Invite", "Six hours of techno with resident DJs.", "Techno", "DJ",
                "Guest list", "77 passes remain", "Bonuses for every check-in and at the bar", "Line-up", "DJ Nova\nKite", "Minimal",
                "Free before midnight", "Smart casual", "Dark and casual", "Velvet Room", "88 Julu Road, Shanghai"))
            // The message names the missing text and lists every text found, so a failure shows
            // what the info list held instead.
            assertTrue("$shown in $texts", shown in texts)
    }

    @Test
    fun likeTheEventFromTheHeader() {
        val event = EventScreens.openEvent(this)
        event.findViewById<View>(R.id.event_details_ll_like).performClick()
        // The new count is checked with no wait, so it must already show before the server
        // answers.
        assertEquals("2", text(event, R.id.event_details_tv_likes))
        // The test waits until the server has stored the like on event 1 from client_id 1.
        assertTrue(AppRun.waitFor {
            PlaceScreens.data(server, "likes").any { it["client_id"].asInt == 1 && it["resource_type"].asString == "event" && it["resource_id"].asInt == 1 }
        })
        // The condition never holds, so this is only a pause. Any late server answer lands before
        // the count and selection are checked again.
        AppRun.waitFor(500) { false }
        assertEquals("2", text(event, R.id.event_details_tv_likes))
        assertTrue(event.findViewById<View>(R.id.event_details_ll_like).isSelected)
        event.findViewById<View>(R.id.event_details_btn_tickets).performClick()
        // Robolectric records intents that were started without running them; nextStartedActivity
        // takes the latest one from that record.
        val tickets = shadowOf(event).nextStartedActivity
        assertEquals(TicketsCategoriesActivity::class.java.name, tickets.component!!.className)
        // The default of 0 makes a missing extra fail the check, because the event's id is 1.
        assertEquals(1, tickets.getIntExtra("id", 0))
    }

    @Test
    fun anEventWithoutPassesOffersNoPassAndNoInvite() {
        val event = EventScreens.openEvent(this, "Jazz Evening")
        assertEquals(event.getString(R.string.text_open), text(event, R.id.event_details_btn_tickets))
        // An event with no passes shows the text_open label on a disabled button. It also hides
        // both the invite button of the follow row and the invite bar.
        assertTrue(!event.findViewById<View>(R.id.event_details_btn_tickets).isEnabled)
        assertEquals(View.GONE, followRow(event).findViewById<View>(R.id.event_info_btn_invite).visibility)
        assertEquals(View.GONE, event.findViewById<View>(R.id.event_details_ll_invite).visibility)
    }

    @Test
    fun noInternetShowsThePlaceholderAndRetryLoadsTheEvent() {
        // The card is found while the server is up, so Discover has loaded before the server shuts
        // down. Only the event's own load then fails.
        val (main, card) = EventScreens.discoverCard(this, "Tonight", "Friday Techno Night")
        server.shutdown()
        card.performClick()
        val event = AppRun.follow(main) as EventDetailsActivity
        val placeholder = event.findViewById<View>(R.id.event_details_placeholder_no_internet)
        assertTrue(AppRun.waitFor { placeholder.visibility == View.VISIBLE })
        // The header is hidden while the placeholder shows, so no half-loaded event is visible.
        assertEquals(View.GONE, event.findViewById<View>(R.id.event_details_rl_header).visibility)

        // A new owner makes AppRun.server start a server again. The `server` field still refers to
        // the one that was shut down.
        AppRun.server(Any())
        event.findViewById<View>(R.id.placeholder_no_internet_btn_retry).performClick()
        assertTrue(AppRun.waitFor { text(event, R.id.event_details_tv_name) == "Friday Techno Night" })
        assertEquals(View.GONE, placeholder.visibility)
        // Retry reloads the info list as well as the header, so the follower count shows again.
        assertTrue("1 people follow" in AppRun.texts(info(event)))
    }

    @Test
    fun followAndUnfollowTheEvent() {
        val event = EventScreens.openEvent(this)
        assertEquals(listOf("1 people follow", "FOLLOW"), followTexts(event))
        followRow(event).findViewById<View>(R.id.event_info_btn_follow).performClick()
        assertTrue(AppRun.waitFor { follows(1) })
        // The follow is checked on both sides: the server record first, then the count going up by
        // one and the button reading FOLLOWING.
        assertTrue(AppRun.waitFor { followTexts(event) == listOf("2 people follow", "FOLLOWING") })

        followRow(event).findViewById<View>(R.id.event_info_btn_follow).performClick()
        // A second tap on the same button unfollows, and the count and label return to their first
        // values.
        assertTrue(AppRun.waitFor { !follows(1) })
        assertTrue(AppRun.waitFor { followTexts(event) == listOf("1 people follow", "FOLLOW") })
    }

    @Test
    fun failedFollowTurnsTheButtonBackAndKeepsTheCount() {
        val event = EventScreens.openEvent(this)
        // Reading the info list while the server is up makes sure the follow row exists before the
        // shutdown.
        info(event)
        server.shutdown()
        followRow(event).findViewById<View>(R.id.event_info_btn_follow).performClick()
        // After the failed request the button and count must show their values from before the
        // tap.
        assertTrue(AppRun.waitFor { followTexts(event) == listOf("1 people follow", "FOLLOW") })
    }

    @Test
    fun failedUnfollowKeepsFollowingAndTheCount() {
        val event = EventScreens.openEvent(this)
        followRow(event).findViewById<View>(R.id.event_info_btn_follow).performClick()
        assertTrue(AppRun.waitFor { followTexts(event) == listOf("2 people follow", "FOLLOWING") })
        server.shutdown()
        followRow(event).findViewById<View>(R.id.event_info_btn_follow).performClick()
        // A failed unfollow must leave both FOLLOWING and the raised count of 2 as they were.
        assertTrue(AppRun.waitFor { followTexts(event) == listOf("2 people follow", "FOLLOWING") })
    }

    @Test
    fun whoFollowsTheEventAndWhichFriends() {
        val event = EventScreens.openEvent(this)
        // Tapping the avatars of the follow row, not the count text, is what opens the followers
        // screen. It receives the event's id 1.
        followRow(event).findViewById<View>(R.id.event_info_lt_followers_avatars).performClick()
        val followers = AppRun.follow(event) as EventFollowersActivity
        assertEquals(1, followers.intent.getIntExtra("id", 0))
        val rv = PlaceScreens.list(followers, R.id.event_followers_rv, "Bella Chen")
        // Row 0 is a header whose first text is text_see_your_friends_event, and the only follower
        // row after it is Bella Chen.
        assertEquals(listOf(followers.getString(R.string.text_see_your_friends_event), "Bella Chen"),
                PlaceScreens.rows(rv).map { AppRun.texts(it).first() })

        PlaceScreens.row(rv, "Bella Chen").performClick()
        val profile = shadowOf(followers).nextStartedActivity
        assertEquals(PublicProfileActivity::class.java.name, profile.component!!.className)
        // Bella Chen's row opens her public profile with userId 2.
        assertEquals(2, profile.getIntExtra("userId", 0))

        // The header's my-friends view is what opens the friends-only followers list, which must
        // also show Bella Chen.
        PlaceScreens.rows(rv)[0].findViewById<View>(R.id.item_followers_header_tv_my_friends).performClick()
        val friends = AppRun.follow(followers) as EventFriendFollowersActivity
        PlaceScreens.list(friends, R.id.event_friends_followers_rv, "Bella Chen")
    }

    @Test
    fun inviteAFriendToTheEvent() {
        val event = EventScreens.openEvent(this)
        followRow(event).findViewById<View>(R.id.event_info_btn_invite).performClick()
        val people = AppRun.follow(event) as PeopleToInviteActivity
        // The invite list receives the event as resourceId, here event 1.
        assertEquals(1, people.intent.getIntExtra("resourceId", 0))
        val rv = PlaceScreens.list(people, R.id.people_to_invite_rv, "Chris Wang")
        PlaceScreens.row(rv, "Chris Wang").findViewById<View>(R.id.item_people_to_invite_btn_action).performClick()
        assertTrue(AppRun.waitFor {
            // The stored invite must name client_id 1 as inviter, client_id 3 (Chris Wang) as
            // invitee, and event 1 as the resource.
            PlaceScreens.data(server, "invites").any { it["inviter_id"].asInt == 1 && it["client_id"].asInt == 3 && it["resource_type"].asString == "event" && it["resource_id"].asInt == 1 }
        })
        // Once the invite is stored, Chris's row shows only his name and the text_pending label.
        assertTrue(AppRun.waitFor { AppRun.texts(PlaceScreens.row(rv, "Chris Wang")) == listOf("Chris Wang", people.getString(R.string.text_pending)) })
    }

    /** The ad of Discover leads to Rooftop Opening, to which Chris invited the user. */
    private fun invitedEvent(): EventDetailsActivity {
        // The section title and the card name are the same text here.
        val event = EventScreens.open(this, "Rooftop Opening", "Rooftop Opening") as EventDetailsActivity
        assertTrue(AppRun.waitFor { text(event, R.id.event_details_tv_name) == "Rooftop Opening" })
        return event
    }

    @Test
    fun declineTheEventInvite() {
        val event = invitedEvent()
        // The invite bar names the inviter and the event, and must be visible before anything is
        // tapped.
        assertEquals("Chris Wang invited you to Rooftop Opening", text(event, R.id.event_details_tv_invite_title))
        assertEquals(View.VISIBLE, event.findViewById<View>(R.id.event_details_ll_invite).visibility)
        event.findViewById<View>(R.id.event_details_btn_invite_decline).performClick()
        assertTrue(AppRun.waitFor { inviteStatus(2) == "declined" })
        assertTrue(AppRun.waitFor { event.findViewById<View>(R.id.event_details_ll_invite).visibility == View.GONE })
        // Only the invite shown is declined; invite 1 stays pending.
        assertEquals("pending", inviteStatus(1))
    }

    @Test
    fun acceptTheEventInviteGetsAPassWithIt() {
        val event = invitedEvent()
        event.findViewById<View>(R.id.event_details_btn_invite_accept).performClick()
        val tickets = shadowOf(event).nextStartedActivity
        assertEquals(TicketsCategoriesActivity::class.java.name, tickets.component!!.className)
        assertEquals(3, tickets.getIntExtra("id", 0))
        // Accepting opens the pass screen for event 3 and carries the accepted invite's id 2 with
        // it. The test checks nothing on the server here.
        assertEquals(2, tickets.getIntExtra("inviteId", 0))
    }

    @Test
    fun severalInvitesAreDeclinedAllAtOnce() {
        // A second invite to the user for event 3 is made before the screen opens. With two
        // invites the decline button reads text_decline_all.
        postAs("bella@example.com", "events/3/invite", "client_invite[client_id]" to "1")
        val event = invitedEvent()
        assertEquals(event.getString(R.string.text_decline_all), text(event, R.id.event_details_btn_invite_decline))
        event.findViewById<View>(R.id.event_details_btn_invite_decline).performClick()
        // Declining all must leave every event invite on the server declined, not only the one
        // from Chris.
        assertTrue(AppRun.waitFor { PlaceScreens.data(server, "invites").filter { it["resource_type"].asString == "event" }.all { it["status"].asString == "declined" } })
        assertTrue(AppRun.waitFor { event.findViewById<View>(R.id.event_details_ll_invite).visibility == View.GONE })
    }

    @Test
    fun openTheVenue() {
        val event = EventScreens.openEvent(this)
        // The venue row is found by its address text. Its place container is the view that opens
        // the venue.
        PlaceScreens.row(info(event), "88 Julu Road, Shanghai").findViewById<View>(R.id.event_info_place_container).performClick()
        val place = shadowOf(event).nextStartedActivity
        assertEquals(PlaceDetailsActivity::class.java.name, place.component!!.className)
        // The venue is opened with placeId 1, which is Velvet Room.
        assertEquals(1, place.getIntExtra("placeId", 0))
    }

    /** What another user does, straight to the server. */
    private fun postAs(email: String, path: String, vararg fields: Pair<String, String>) {
        // The fields are sent form-encoded in the order given.
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        // The request goes to the same base URL as the app and carries a bearer token the test
        // server issues for that email.
        val request = Request.Builder().url(AppRun.app.getString(R.string.api_base_url) + path)
                .header("Authorization", "Bearer " + server.tokenFor(email)).post(body).build()
        // The call blocks until the server answers, so the data exists before the next step. use
        // closes the response, and the message of a failed check is the response itself.
        OkHttpClient().newCall(request).execute().use { assertTrue(it.toString(), it.isSuccessful) }
    }
}
