/*
 * Drives a place's details screen through its tabs against the test server. Each test opens the
 * place from Discover through PlaceScreens and switches to one tab by index: 1 is events, 2 offers
 * and cashback, 3 news, 4 albums. It then waits for that tab's list to show a known row and taps
 * rows or their buttons. Navigation is checked on the Intent Robolectric recorded as the next
 * started activity, by class name and id extras. Server-side effects are read back from the
 * server's data, and checks that depend on loading poll through AppRun.waitFor.
 */
package com.symeren.android.place

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.news.NewsDetailsActivity
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity
import com.symeren.android.ui.main.photos.PhotosActivity
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Events, offers and cashback, news, albums: the tabs of a place opened from Discover. */
@RunWith(RobolectricTestRunner::class)
class PlaceTabsTest {

    /**
     * Built lazily on first access from this test instance; only the offers tests read it.
     */
    private val server by lazy { AppRun.server(this) }

    /**
     * Pops the next Intent the activity started, and each call consumes one, so the order of taps
     * must match the order of calls.
     */
    private fun opened(from: android.app.Activity) = shadowOf(from).nextStartedActivity

    @Test
    fun eventsOfThePlace() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        PlaceScreens.tab(place, 1)
        val rv = PlaceScreens.list(place, R.id.place_details_events_rv, "Friday Techno Night")
        // The whole list is compared, so both which events show and their order are pinned: the
        // past party comes before the Friday one.
        assertEquals(listOf("Last Week Party", "Friday Techno Night"),
                PlaceScreens.rows(rv).map { it.findViewById<android.widget.TextView>(R.id.item_feed_event_tv_event_name).text.toString() })
        val friday = PlaceScreens.row(rv, "Friday Techno Night")
        // The row's tickets button and the row itself lead to different screens. Both carry event
        // id 1 as the "id" extra, and the default of 0 makes an absent extra fail.
        friday.findViewById<View>(R.id.item_feed_btn_get_tickets).performClick()
        val tickets = opened(place)
        assertEquals(TicketsCategoriesActivity::class.java.name, tickets.component!!.className)
        assertEquals(1, tickets.getIntExtra("id", 0))
        friday.performClick()
        val event = opened(place)
        assertEquals(EventDetailsActivity::class.java.name, event.component!!.className)
        assertEquals(1, event.getIntExtra("id", 0))
    }

    @Test
    fun offersAndCashbackGetAnOffer() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        PlaceScreens.tab(place, 2)
        val rv = PlaceScreens.list(place, R.id.place_details_offers_rv, "20% off bottles")
        assertEquals(listOf("120", "10% cashback"), AppRun.texts(PlaceScreens.rows(rv)[0]))
        val bottles = PlaceScreens.row(rv, "20% off bottles")
        assertEquals("Get offer", bottles.findViewById<android.widget.TextView>(R.id.item_feed_btn_get_tickets).text.toString())
        bottles.findViewById<View>(R.id.item_feed_btn_get_tickets).performClick()
        // Getting the offer shows a dialog with a done button. Only after it exists is exactly one
        // purchase row expected on the server for client 1 and offer 3.
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_wallet_added_btn_done) != null })
        assertEquals(1, PlaceScreens.data(server, "purchases").count { it["client_id"].asInt == 1 && it["offer_id"].asInt == 3 })
        // The button label switches from Get offer to Show QR once the row rebinds. The row is
        // looked up again on each poll because the old view may have been recycled.
        assertTrue(AppRun.waitFor {
            PlaceScreens.row(rv, "20% off bottles").findViewById<android.widget.TextView>(R.id.item_feed_btn_get_tickets).text == "Show QR"
        })
        // A second tap on the same button now opens the QR dialog instead of buying again.
        PlaceScreens.row(rv, "20% off bottles").findViewById<View>(R.id.item_feed_btn_get_tickets).performClick()
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_qr_iv_qr) != null })
    }

    @Test
    fun pullToRefreshShowsTheNewBonusCount() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        PlaceScreens.tab(place, 2)
        val rv = PlaceScreens.list(place, R.id.place_details_offers_rv, "120")
        // A check-in on the server changes the bonus count the offers row shows, from 120 before
        // the refresh to 170 after it.
        assertTrue(server.checkIn(1))
        // the user pulls the page down
        val swipe = place.findViewById<SwipeRefreshLayout>(R.id.place_details_swipe_refresh)
        // The listener is private in SwipeRefreshLayout, so reflection reads mListener and
        // onRefresh is called directly, doing what the pull gesture would trigger.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(AppRun.waitFor { AppRun.texts(PlaceScreens.rows(rv)[0]) == listOf("170", "10% cashback") })
    }

    @Test
    fun newsOfThePlace() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        PlaceScreens.tab(place, 3)
        val rv = PlaceScreens.list(place, R.id.place_details_news_rv, "Line-up announced")
        val texts = AppRun.texts(rv)
        // containsAll leaves the order free, and the message prints the texts seen when it fails.
        assertTrue(texts.toString(), texts.containsAll(listOf("Line-up announced", "New sound system", "Archive: Autumn session")))
        PlaceScreens.row(rv, "New sound system").performClick()
        val news = opened(place)
        assertEquals(NewsDetailsActivity::class.java.name, news.component!!.className)
        assertEquals(1, news.getIntExtra("id", 0))
    }

    @Test
    fun albumsOfThePlace() {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        PlaceScreens.tab(place, 4)
        val rv = PlaceScreens.list(place, R.id.place_details_albums_rv, "Last Week Party")
        val album = PlaceScreens.row(rv, "Last Week Party")
        // Tapping the first image opens the full-screen photo at album 1, position 0; the default
        // of -1 makes an absent extra fail. Tapping the rest of the row opens the album's photo
        // list.
        album.findViewById<View>(R.id.photos_layout_first_image).performClick()
        val photo = opened(place)
        assertEquals(PhotoFullScreenActivity::class.java.name, photo.component!!.className)
        assertEquals(1, photo.getIntExtra("albumId", 0))
        assertEquals(0, photo.getIntExtra("position", -1))
        album.performClick()
        val photos = opened(place)
        assertEquals(PhotosActivity::class.java.name, photos.component!!.className)
        assertEquals(1, photos.getIntExtra("id", 0))
    }
}
