/*
 * Checks an event's tabs and media under Robolectric against the test server: getting an offer and
 * showing its QR, a failed get, the news list with its like and place link, albums, and the info
 * list's photos and video. Most tests enter through EventScreens.openEvent and pick a tab by
 * index. Album and media tests instead go through Velvet Room's Events tab to a past event that
 * has them. Each check reads either views, the started intents that Robolectric records, dialogs
 * and toasts, or server records.
 */
package com.symeren.android.event

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.place.PlaceScreens
import com.symeren.android.model.MediaItem
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.news.NewsDetailsActivity
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.full_screen_photo.shorten.PhotoFullScreenActivityShortened
import com.symeren.android.ui.main.full_screen_video.VideoActivityShortened
import com.symeren.android.ui.main.photos.PhotosActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Offers and bonus, news, albums, media: the tabs and sections of an event. */
@RunWith(RobolectricTestRunner::class)
class EventTabsTest {

    /**
     * Lazy, so it is created on first use, after EventScreens has started the server with this
     * test as owner.
     */
    private val server by lazy { AppRun.server(this) }

    /**
     * Offer rows hold one action button whose label changes with state, from "Get offer" to "Show
     * QR".
     */
    private fun button(row: View) = row.findViewById<TextView>(R.id.item_feed_btn_get_tickets)

    /** Last Week Party (its album and photos), from the Events tab of Velvet Room. */
    private fun pastEvent(): EventDetailsActivity {
        // The venue is reached through its card in Discover's "Popular places" section.
        val place = EventScreens.open(this, "Popular places", "Velvet Room") as PlaceDetailsActivity
        assertTrue(AppRun.waitFor { place.findViewById<TextView>(R.id.place_details_tv_header_name).text == "Velvet Room" })
        val tabs = place.findViewById<ViewGroup>(R.id.place_details_tl_titles)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        val events = PlaceScreens.list(place, R.id.place_details_events_rv, "Last Week Party")
        PlaceScreens.row(events, "Last Week Party").performClick()
        val event = AppRun.follow(place) as EventDetailsActivity
        assertTrue(AppRun.waitFor { event.findViewById<TextView>(R.id.event_details_tv_name).text == "Last Week Party" })
        return event
    }

    @Test
    fun offersAndBonusGetAnOffer() {
        val event = EventScreens.openEvent(this)
        EventScreens.tab(event, 1)
        val rv = PlaceScreens.list(event, R.id.event_offers_rv, "Free entry before 23:00")
        // The first row of the Offers tab is the bonus, with exactly the texts "120" and "10%
        // cashback".
        assertEquals(listOf("120", "10% cashback"), AppRun.texts(PlaceScreens.rows(rv)[0]))
        val offer = PlaceScreens.row(rv, "Free entry before 23:00")
        assertEquals("Get offer", button(offer).text.toString())
        button(offer).performClick()
        // A successful get shows the wallet dialog, found by its done button.
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_wallet_added_btn_done) != null })
        // Exactly one purchase of offer 2 by client_id 1 must exist, so one tap makes one
        // purchase.
        assertEquals(1, PlaceScreens.data(server, "purchases").count { it["client_id"].asInt == 1 && it["offer_id"].asInt == 2 })
        // The row is looked up again inside the wait because the list can rebind it after the
        // purchase.
        assertTrue(AppRun.waitFor { button(PlaceScreens.row(rv, "Free entry before 23:00")).text == "Show QR" })
        button(PlaceScreens.row(rv, "Free entry before 23:00")).performClick()
        // Once bought, the same button opens the QR dialog instead of buying again.
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_qr_iv_qr) != null })

        // A tap on the row itself, not on its button, opens the offer details with id 2.
        PlaceScreens.row(rv, "Free entry before 23:00").performClick()
        val details = shadowOf(event).nextStartedActivity
        assertEquals(OfferDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(2, details.getIntExtra("id", 0))
    }

    @Test
    fun aFailedGetSaysWhyAndBuysNothing() {
        val event = EventScreens.openEvent(this)
        EventScreens.tab(event, 1)
        val rv = PlaceScreens.list(event, R.id.event_offers_rv, "Free entry before 23:00")
        server.shutdown()
        button(PlaceScreens.row(rv, "Free entry before 23:00")).performClick()
        // Without a server the get shows the text_no_internet toast, and the button keeps its "Get
        // offer" label.
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == event.getString(R.string.text_no_internet) })
        assertEquals("Get offer", button(PlaceScreens.row(rv, "Free entry before 23:00")).text.toString())
    }

    @Test
    fun newsOfTheEvent() {
        val event = EventScreens.openEvent(this)
        EventScreens.tab(event, 2)
        val rv = PlaceScreens.list(event, R.id.event_details_news_rv, "Line-up announced")
        // The event has exactly one news item, and its body ends with "Read more".
        assertEquals(1, rv.adapter!!.itemCount)
        assertTrue("DJ Nova headlines Friday. Read more" in AppRun.texts(rv))
        PlaceScreens.row(rv, "Line-up announced").performClick()
        val news = shadowOf(event).nextStartedActivity
        assertEquals(NewsDetailsActivity::class.java.name, news.component!!.className)
        // The news row opens the news details with news id 3.
        assertEquals(3, news.getIntExtra("id", 0))

        // a like keeps its count once the server has answered; the place row opens the news' place
        val likes = { PlaceScreens.row(rv, "Line-up announced").findViewById<TextView>(R.id.item_feed_news_tv_like_value).text.toString() }
        PlaceScreens.row(rv, "Line-up announced").findViewById<View>(R.id.item_feed_news_ll_like).performClick()
        assertTrue(AppRun.waitFor { PlaceScreens.data(server, "likes").any { it["resource_type"].asString == "news" && it["resource_id"].asInt == 3 } })
        // The like is stored before settling, so the count read afterwards is the one left after
        // the server answered.
        AppRun.settle()
        assertEquals("1", likes())
        PlaceScreens.row(rv, "Line-up announced").findViewById<View>(R.id.item_feed_news_rl_place).performClick()
        // The news' place row starts a screen with placeId 1.
        assertEquals(1, shadowOf(event).nextStartedActivity.getIntExtra("placeId", 0))
    }

    @Test
    fun albumsOfTheEvent() {
        val event = pastEvent()
        // Tab 3 is Photos, where the albums are listed.
        EventScreens.tab(event, 3)
        val rv = PlaceScreens.list(event, R.id.event_details_albums_rv, "Last Week Party")
        val album = PlaceScreens.row(rv, "Last Week Party")
        album.performClick()
        val photos = shadowOf(event).nextStartedActivity
        assertEquals(PhotosActivity::class.java.name, photos.component!!.className)
        // The album opens the photos screen with album id 1.
        assertEquals(1, photos.getIntExtra("id", 0))
    }

    @Test
    fun noAlbumsShowsThePlaceholder() {
        val event = EventScreens.openEvent(this)
        EventScreens.tab(event, 3)
        // Friday Techno Night has no albums, so the tab shows its placeholder instead of a list.
        assertTrue(AppRun.waitFor { event.findViewById<View>(R.id.event_details_albums_placeholder).visibility == View.VISIBLE })
    }

    @Test
    fun openThePhotosAndTheVideoOfTheEventMedia() {
        val event = pastEvent()
        val info = PlaceScreens.list(event, R.id.event_details_info_rv)
        // The media strip is the first info row that holds a media RecyclerView.
        val media = PlaceScreens.rows(info).mapNotNull { it.findViewById<RecyclerView>(R.id.item_event_info_rv_media) }.first()
        // Laying it out at 480 by 400 binds its view holders, so findViewHolderForAdapterPosition
        // does not return null.
        PlaceScreens.layout(media, 480, 400)
        // the video comes first, then the three photos; a photo's position counts photos only
        assertEquals(4, media.adapter!!.itemCount)
        media.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val photo = AppRun.follow(event)
        assertEquals(PhotoFullScreenActivityShortened::class.java, photo.javaClass)
        // Adapter position 2 is the second photo after the video, so the photo screen gets
        // position 1.
        assertEquals(1, photo.intent.getIntExtra("position", -1))

        media.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val video = AppRun.follow(event)
        assertEquals(VideoActivityShortened::class.java, video.javaClass)
        val entity = video.intent.getParcelableExtra<MediaItem>("entity")!!
        // The video screen receives the whole media item, with its video URL and the venue name.
        assertEquals(listOf("https://media-host.example/images/event_4_video.mp4", "Velvet Room"), listOf(entity.url, entity.placeName))
    }
}
