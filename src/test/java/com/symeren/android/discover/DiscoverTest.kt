package com.symeren.android.discover

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.news.NewsDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.full_screen_video.VideoActivity
import com.symeren.android.ui.main.photos.PhotosActivity
import com.symeren.android.ui.main.discover.DiscoverFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The Discover tab (where the signed-in app starts), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {

    private lateinit var main: MainActivity
    private lateinit var rv: RecyclerView

    /**
     * Owned by this instance, so each test gets fresh server data. The list fills from the
     * network, so the method waits until the adapter has items.
     */
    private fun openDiscover() {
        AppRun.server(this)
        AppRun.signIn()
        main = AppRun.launch() as MainActivity
        val discover = main.fragmentManager.fragments.filterIsInstance<DiscoverFragment>().first()
        rv = discover.view!!.findViewById(R.id.discover_rv)
        AppRun.waitFor { rv.adapter!!.itemCount > 0 }
    }

    /**
     * EXACTLY measure specs force this size, so the RecyclerView lays out and binds as many
     * holders as fit in it.
     */
    private fun layout(list: RecyclerView, width: Int, height: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, width, height)
    }

    /** The rows of the Discover list (the ads block, then one per section), all bound. */
    private fun rows(): List<View> {
        // 8000 px of height lets every row of this list be laid out. Without that,
        // findViewHolderForAdapterPosition would return null for the lower rows and the !! would
        // throw.
        layout(rv, 480, 8000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The section row titled [title]. */
    private fun section(title: String) = rows().first { AppRun.texts(it).firstOrNull() == title }

    /** The cards of a row's horizontal list, each scrolled into view and bound. */
    private fun cards(row: View): List<View> {
        // allViews lists the row first and then its descendants depth first. The first
        // RecyclerView in that order is the row's horizontal card list.
        val list = allViews(row).filterIsInstance<RecyclerView>().first()
        return (0 until list.adapter!!.itemCount).map {
            // Scrolling to the position and laying out again binds card it, even when the 480 px
            // width can't show every card at once.
            list.scrollToPosition(it)
            layout(list, 480, 600)
            list.findViewHolderForAdapterPosition(it)!!.itemView
        }
    }

    /**
     * Lists v followed by all of its descendants, depth first in child order.
     */
    private fun allViews(v: View): List<View> =
            listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    private fun text(card: View, id: Int) = card.findViewById<TextView>(id).text.toString()

    /**
     * Finds a card in Popular places by its title text rather than by position.
     */
    private fun placeCard(name: String) = cards(section("Popular places"))
            .first { text(it, R.id.item_discover_recommended_places_tv_title) == name }

    /**
     * Reads the server's current data and looks for a place follow of client 1. server(this)
     * returns the running server here because the owner is unchanged.
     */
    private fun follows(place: Int) = AppRun.server(this).data().getAsJsonArray("follows").map { it.asJsonObject }
            .any { it["client_id"].asInt == 1 && it["resource_type"].asString == "place" && it["resource_id"].asInt == place }

    @Test
    fun browseSectionsAndOpenAd() {
        openDiscover()
        // The first row is the ads block, and it holds a single card.
        val ads = rows().first()
        assertEquals(listOf("Rooftop Opening", "Be the first on the new terrace"), AppRun.texts(cards(ads).single()))
        assertEquals(listOf("Tonight", "Popular places", "Offers", "Photos", "News"),
                rows().drop(1).map { AppRun.texts(it).first() })
        assertEquals(listOf("Jazz Evening", "Friday Techno Night"),
                cards(section("Tonight")).map { text(it, R.id.item_discover_event_tv_event_name) })
        assertEquals(listOf("Velvet Room", "Blue Note Cellar", "Skyline Terrace"),
                cards(section("Popular places")).map { text(it, R.id.item_discover_recommended_places_tv_title) })
        val offers = cards(section("Offers"))
        assertEquals(listOf("Two cocktails for one", "Free entry before 23:00"),
                offers.map { text(it, R.id.item_discover_offer_event_tv_event_name) })
        // The button text shows each offer's state: Show QR for the first offer and Get offer for
        // the second.
        assertEquals(listOf("Show QR", "Get offer"), offers.map { text(it, R.id.item_discover_offer_btn_get_qr_code) })
        // The first offer's price reads Free and the second reads 30.
        assertEquals(listOf("Free", "30"), offers.map { text(it, R.id.item_discover_offer_tv_price) })
        assertEquals(listOf("Last Week Party", "Jazz nights"),
                cards(section("Photos")).map { text(it, R.id.item_discover_album_tv_event_name) })
        assertEquals(listOf("Jazz every Wednesday", "New sound system"),
                cards(section("News")).map { text(it, R.id.item_discover_news_tv_news_name) })

        // Clicking the ad card opens EventDetailsActivity with id 3; settle lets the click's work
        // finish first.
        cards(rows().first()).single().performClick()
        AppRun.settle()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(EventDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(3, opened.getIntExtra("id", 0))
    }

    @Test
    fun followAndUnfollowPlace() {
        openDiscover()
        val chip = R.id.item_discover_recommended_places_tv_follow
        val label = R.id.item_recommended_places_tv_follow
        // Blue Note Cellar starts out not followed.
        assertEquals("FOLLOW", text(placeCard("Blue Note Cellar"), label))
        placeCard("Blue Note Cellar").findViewById<View>(chip).performClick()
        // The label flips at once, before the server answers. waitFor then checks that the follow
        // of place 3 reached the server.
        assertEquals("FOLLOWING", text(placeCard("Blue Note Cellar"), label))
        assertTrue(AppRun.waitFor { follows(3) })

        // unfollow asks first; No keeps the place followed
        assertEquals("FOLLOWING", text(placeCard("Velvet Room"), label))
        placeCard("Velvet Room").findViewById<View>(chip).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you sure you want to unfollow?", shadowOf(ask).message.toString())
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // A condition that is always false just runs the main looper for 800 ms. That gives any
        // unwanted unfollow time to reach the server before the checks.
        AppRun.waitFor(800) { false }
        assertEquals("FOLLOWING", text(placeCard("Velvet Room"), label))
        // Velvet Room is place 1, and its follow is still stored.
        assertTrue(follows(1))

        placeCard("Velvet Room").findViewById<View>(chip).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming with the positive button removes the follow on the server, and then the label
        // returns to FOLLOW.
        assertTrue(AppRun.waitFor { !follows(1) })
        assertTrue(AppRun.waitFor { text(placeCard("Velvet Room"), label) == "FOLLOW" })
    }

    @Test
    fun failedFollowIsReverted() {
        openDiscover()
        // With the server down the follow request fails. The label still flips to FOLLOWING first,
        // and must later fall back to FOLLOW.
        AppRun.server(this).shutdown()
        val label = R.id.item_recommended_places_tv_follow
        placeCard("Blue Note Cellar").findViewById<View>(R.id.item_discover_recommended_places_tv_follow).performClick()
        assertEquals("FOLLOWING", text(placeCard("Blue Note Cellar"), label))
        // each rebind of the row resends the pending follow (restarting the 300 ms batch), so poll the bound row's cards only
        val row = section("Popular places")
        assertTrue(AppRun.waitFor { text(cards(row).first { text(it, R.id.item_discover_recommended_places_tv_title) == "Blue Note Cellar" }, label) == "FOLLOW" })
    }

    @Test
    fun getOfferFromDiscover() {
        openDiscover()
        // The second offer is the one whose button reads Get offer.
        val offer = cards(section("Offers"))[1]
        offer.findViewById<View>(R.id.item_discover_offer_btn_get_qr_code).performClick()
        // The wallet dialog with its done button shows once the purchase succeeds.
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_wallet_added_btn_done) != null })
        val bought = AppRun.server(this).data().getAsJsonArray("purchases").map { it.asJsonObject }
                .filter { it["client_id"].asInt == 1 && it["offer_id"].asInt == 2 }
        // Exactly one purchase of offer 2 by client 1 is stored, so the click bought it once.
        assertEquals(1, bought.size)
        // After the purchase the button of that card turns into Show QR.
        assertTrue(AppRun.waitFor { text(cards(section("Offers"))[1], R.id.item_discover_offer_btn_get_qr_code) == "Show QR" })
    }
    @Test
    fun likeEventFromDiscover() {
        openDiscover()
        val jazz = cards(section("Tonight"))[0]
        // With no likes the label reads LIKE; after the click it shows the count, 1.
        assertEquals("LIKE", text(jazz, R.id.item_discover_tv_like_value))
        jazz.findViewById<View>(R.id.item_discover_tv_like_value).performClick()
        assertEquals("1", text(jazz, R.id.item_discover_tv_like_value))
        assertTrue(AppRun.waitFor {
            AppRun.server(this).data().getAsJsonArray("likes").map { it.asJsonObject }
                    .any { it["client_id"].asInt == 1 && it["resource_type"].asString == "event" && it["resource_id"].asInt == 2 }
        })
        // After a short wait, a freshly bound card must still show 1, so the server's answer did
        // not change the count.
        AppRun.waitFor(500) { false }
        assertEquals("1", text(cards(section("Tonight"))[0], R.id.item_discover_tv_like_value))
    }

    @Test
    fun reportedCardLeavesItsSection() {
        openDiscover()
        // Opens the more menu of the second news card, whose id is 1.
        cards(section("News"))[1].findViewById<View>(R.id.item_discover_news_iv_more).performClick()
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_action_tv_report).performClick()
        AppRun.settle()
        // The report screen was started for a result, with the content type and id as extras.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals("news", request.intent.getStringExtra("type"))
        assertEquals(1, request.intent.getIntExtra("id", 0))
        val result = Intent().putExtra("id", 1).putExtra("type", "news")
        // Handing back RESULT_OK with the same id and type removes that card from News. The check
        // below shows all five section titles remain.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        assertTrue(AppRun.waitFor { cards(section("News")).map { text(it, R.id.item_discover_news_tv_news_name) } == listOf("Jazz every Wednesday") })
        assertEquals(listOf("Tonight", "Popular places", "Offers", "Photos", "News"),
                rows().drop(1).map { AppRun.texts(it).first() })
    }
    @Test
    fun openContentFromCards() {
        openDiscover()
        // Runs settle, then takes the next started intent and checks that it targets cls.
        fun opened(cls: Class<*>): Intent {
            AppRun.settle()
            return shadowOf(main).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
        }
        cards(section("Tonight"))[0].performClick()
        assertEquals(2, opened(EventDetailsActivity::class.java).getIntExtra("id", 0))
        // The play icon on the first news card opens the video screen.
        cards(section("News"))[0].findViewById<View>(R.id.item_discover_news_iv_play).performClick()
        opened(VideoActivity::class.java)
        cards(section("News"))[1].performClick()
        assertEquals(1, opened(NewsDetailsActivity::class.java).getIntExtra("id", 0))
        cards(section("Photos"))[0].performClick()
        assertEquals(1, opened(PhotosActivity::class.java).getIntExtra("id", 0))
        placeCard("Blue Note Cellar").performClick()
        // Place details take the id under placeId, not id.
        assertEquals(3, opened(PlaceDetailsActivity::class.java).getIntExtra("placeId", 0))
    }

    @Test
    fun noInternetShowsRetry() {
        AppRun.server(this)
        AppRun.signIn()
        // The server runs only long enough for signIn to store a token, and is then shut down so
        // the launch finds no connection.
        AppRun.server(this).shutdown()
        main = AppRun.launch() as MainActivity
        val discover = main.fragmentManager.fragments.filterIsInstance<DiscoverFragment>().first()
        val noInternet = discover.view!!.findViewById<View>(R.id.discover_ll_no_internet)
        assertTrue(AppRun.waitFor { noInternet.visibility == View.VISIBLE })

        // A new owner object forces a fresh server at the same URL, and signIn then stores a token
        // from that server.
        AppRun.server(Any())
        AppRun.signIn()
        discover.view!!.findViewById<View>(R.id.placeholder_discover_no_internet_btn_retry).performClick()
        rv = discover.view!!.findViewById(R.id.discover_rv)
        // Six items means the ads row plus the five sections seen in browseSectionsAndOpenAd.
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 6 })
        assertEquals(View.GONE, noInternet.visibility)
    }
}
