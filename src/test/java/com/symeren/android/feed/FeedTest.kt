/*
 * Drives the signed-in main screen's first tab under Robolectric and checks the feed list against
 * the data the test server holds. Each test starts with openFeed, which starts the server, signs
 * in, launches MainActivity, selects the first tab and waits for the list's adapter to fill. The
 * card helpers then scroll to a position and force a fixed-size measure and layout before looking
 * up the view holder. Effects on the server are read back from its JSON tables through rows, so
 * each test checks a tap on the screen against the row it stores. The shared state is main and rv,
 * which openFeed sets before any helper runs; noInternetShowsRetry sets them itself.
 */
package com.symeren.android.feed

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.news.NewsDetailsActivity
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.feed.FeedFragment
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity
import com.symeren.android.ui.personalization.tags.PersonalizationTagsActivity
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.util.putPref
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Feed tab from the app's start (signed in), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {

    /**
     * The helpers reach the feed fragment and the toolbar views through this activity, so it must
     * be set before any of them is called.
     */
    private lateinit var main: MainActivity
    /**
     * Every card helper reads this list. noInternetShowsRetry does not use openFeed, so it assigns
     * the list itself after its retry.
     */
    private lateinit var rv: RecyclerView

    /**
     * The email picks the account whose feed is loaded. The placeholder tests pass other accounts
     * to get a one-card feed or an empty one.
     */
    private fun openFeed(email: String = "user@example.com") {
        AppRun.server(this)
        AppRun.signIn(email)
        main = AppRun.launch() as MainActivity
        // The click goes to the parent of the tab's custom view, the tab view that selects the
        // tab, and not to the custom view itself.
        val tab = main.findViewById<TabLayout>(R.id.main_tablayout).getTabAt(0)!!
        (tab.customView!!.parent as View).performClick()
        // The FeedFragment is looked up only after the tab click, and the list is read from its
        // view.
        rv = feed().view!!.findViewById(R.id.feed_rv)
        // The Boolean from waitFor is not checked here. emptyFeedLeadsToExplore passes through
        // this line with an account whose feed shows no cards.
        AppRun.waitFor { rv.adapter!!.itemCount > 0 }
    }

    /**
     * This takes the first FeedFragment from the activity's platform fragmentManager. It throws
     * NoSuchElementException if none is attached yet.
     */
    private fun feed() = main.fragmentManager.fragments.filterIsInstance<FeedFragment>().first()

    /**
     * This measures and lays out the list at exactly 480 by 800, so that it binds holders for the
     * rows now in view. Without it, findViewHolderForAdapterPosition after a scroll finds nothing.
     */
    private fun layout() {
        val w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY)
        val h = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        rv.measure(w, h)
        rv.layout(0, 0, 480, 800)
    }

    /**
     * This returns null when no holder is bound at pos after the scroll and layout. The callers
     * drop those positions.
     */
    private fun cardAt(pos: Int): View? {
        rv.scrollToPosition(pos)
        layout()
        return rv.findViewHolderForAdapterPosition(pos)?.itemView
    }

    /**
     * The title ids of the news, event, offer and album layouts are tried in that order, and the
     * first that exists on the card gives the text. A row with none of them, such as a progress
     * row, yields null.
     */
    private fun titleOf(card: View) = listOf(R.id.item_feed_news_tv_news_name, R.id.item_feed_event_tv_event_name,
            R.id.item_feed_offer_tv_event_name, R.id.item_feed_album_tv_event_name)
            .mapNotNull { card.findViewById<TextView>(it)?.text?.toString() }.firstOrNull()

    /** The card titled [title], scrolled into view. */
    private fun card(title: String): View = (0 until rv.adapter!!.itemCount).asSequence()
            .mapNotNull { cardAt(it) }.firstOrNull { titleOf(it) == title } ?: throw AssertionError("no card '$title'")

    /** The titles of all cards, from the first to the last. */
    private fun titles(): List<String> = (0 until rv.adapter!!.itemCount).mapNotNull { pos -> cardAt(pos)?.let { titleOf(it) } }

    /**
     * If the card has no view with this id, performClick is called on null and throws, which fails
     * the test.
     */
    private fun click(card: View, id: Int) {
        card.findViewById<View>(id).performClick()
    }

    /**
     * Each call reads the named table from the server's current data. This lets a waitFor that
     * polls it see rows added after the call was made.
     */
    private fun rows(name: String, match: (JsonObject) -> Boolean) =
            AppRun.server(this).data().getAsJsonArray(name).map { it.asJsonObject }.filter(match)

    /**
     * This is true when a likes row for client_id 1 has this resource type and id.
     */
    private fun liked(type: String, id: Int) = rows("likes") {
        it["client_id"].asInt == 1 && it["resource_type"].asString == type && it["resource_id"].asInt == id
    }.isNotEmpty()

    /**
     * This is the start drawable of the count text, index 0 of the relative drawables. Its shadow
     * gives the resource id it was made from, which the tests compare with R.drawable values.
     */
    private fun likeIcon(text: TextView) = shadowOf(text.compoundDrawablesRelative[0]).createdFromResId

    @Test
    fun browseFilterAndRefresh() {
        openFeed()
        // This is the default feed order. "Last Week Party" appears twice, so titles keeps
        // duplicate titles and card(title) finds only the first of them.
        assertEquals(listOf("Line-up announced", "Free entry before 23:00", "Friday Techno Night", "New sound system",
                "Last Week Party", "Two cocktails for one", "20% off bottles", "Last Week Party"), titles().take(8))

        // the toolbar dropdown: News
        main.findViewById<View>(R.id.main_toolbar_tv_title).performClick()
        // The dropdown is opened by the tap on the toolbar title. The option is picked by its
        // text, and children that are not TextViews are skipped by the safe cast.
        val dropdown = main.findViewById<android.view.ViewGroup>(R.id.main_ll_dropdown)
        (0 until dropdown.childCount).map { dropdown.getChildAt(it) }.first { (it as? TextView)?.text == "News" }.performClick()
        // The wait ends once the list has reloaded with news only: the first news card is still
        // first and the event card is gone.
        AppRun.waitFor { titles().firstOrNull() == "Line-up announced" && "Friday Techno Night" !in titles() }
        assertEquals("News", main.findViewById<TextView>(R.id.main_toolbar_tv_title).text.toString())
        assertTrue(titles().containsAll(listOf("Line-up announced", "New sound system")))
        assertFalse(titles().contains("Two cocktails for one"))

        // someone else likes the first news; a pull to refresh shows the new count
        val server = AppRun.server(this)
        // A second account likes news 3 straight through the API, so the server's data changes
        // without the app knowing. The response is closed to release the connection.
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "likes")
                .header("Authorization", "Bearer " + server.tokenFor("bella@example.com"))
                .post(FormBody.Builder().add("like[resource_id]", "3").add("like[resource_type]", "news").build()).build())
                .execute().close()
        val refresh = feed().view!!.findViewById<SwipeRefreshLayout>(R.id.feed_refresh)
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reflection calls
        // onRefresh the way a pull gesture would, without running the gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The card is looked up again on each poll, because the reload can rebind it to another
        // holder view.
        AppRun.waitFor { card("Line-up announced").findViewById<TextView>(R.id.item_feed_news_tv_like_value).text == "1" }
        assertEquals("1", card("Line-up announced").findViewById<TextView>(R.id.item_feed_news_tv_like_value).text.toString())
        // Once the reload has ended, the refresh indicator must be off.
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun loadNextPageWhileScrolling() {
        openFeed()
        // The first page gives 11 adapter rows, which is where the told count starts.
        assertEquals(11, rv.adapter!!.itemCount)
        // the rows the list is told of (the progress row going, the page's rows coming) add up to what it shows
        var told = 11
        // Only range inserts and removes change told. If the adapter reported the new page with a
        // full data-set change instead, told would stay at 11 and the check below would fail.
        rv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        // Looking up this card scrolls the list to its end, which starts the load of the next
        // page.
        card("Archive: Spring opening")
        // The rows go from 11 to 12, and told must agree. So the removes and inserts the list was
        // told of add up to a net gain of one.
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount == 12 })
        assertEquals(12, told)
        // The last two rows come from the next page.
        assertEquals(listOf("Archive: Winter session", "Archive: Autumn session"), titles().takeLast(2))
    }

    @Test
    fun likeAndUnlikeCard() {
        openFeed()
        val news = card("Line-up announced")
        val count = news.findViewById<TextView>(R.id.item_feed_news_tv_like_value)
        // The count reads "LIKE" while the card has no likes.
        assertEquals("LIKE", count.text.toString())
        click(news, R.id.item_feed_news_ll_like)
        // The count and icon change as soon as the tap is made, before the server has stored
        // anything. The like row for news 3 is awaited only afterwards.
        assertEquals("1", count.text.toString())
        assertEquals(R.drawable.ic_liked, likeIcon(count))
        assertTrue(AppRun.waitFor { liked("news", 3) })

        // The card is looked up again because the like may have rebound its views.
        click(card("Line-up announced"), R.id.item_feed_news_ll_like)
        assertTrue(AppRun.waitFor { !liked("news", 3) })
        val after = card("Line-up announced").findViewById<TextView>(R.id.item_feed_news_tv_like_value)
        assertEquals("LIKE", after.text.toString())
        assertEquals(R.drawable.ic_not_liked, likeIcon(after))
    }

    @Test
    fun failedLikeIsReverted() {
        openFeed()
        // With the server down before the tap, the like request fails.
        AppRun.server(this).shutdown()
        val event = card("Friday Techno Night")
        val count = event.findViewById<TextView>(R.id.item_feed_tv_like_value)
        assertEquals("1", count.text.toString())
        click(event, R.id.item_feed_event_fl_like)
        // The count rises at once, from 1 to 2, and is then expected to go back to 1 with the
        // unliked icon once the request fails.
        assertEquals("2", count.text.toString())
        assertTrue(AppRun.waitFor {
            card("Friday Techno Night").findViewById<TextView>(R.id.item_feed_tv_like_value).text == "1"
        })
        assertEquals(R.drawable.ic_not_liked, likeIcon(card("Friday Techno Night").findViewById(R.id.item_feed_tv_like_value)))
    }

    @Test
    fun getOfferIntoWallet() {
        openFeed()
        val offer = card("Free entry before 23:00")
        val button = offer.findViewById<TextView>(R.id.item_feed_btn_get_tickets)
        // "Get offer" is shown for an offer not yet in the wallet. After the tap, the done button
        // of the wallet dialog marks success.
        assertEquals("Get offer", button.text.toString())
        button.performClick()
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_wallet_added_btn_done) != null })
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The tap stores exactly one purchases row for client 1 and offer 2.
        assertEquals(1, rows("purchases") { it["client_id"].asInt == 1 && it["offer_id"].asInt == 2 }.size)
        assertTrue(AppRun.waitFor {
            // After the purchase, the button on the same card switches to "Show QR".
            card("Free entry before 23:00").findViewById<TextView>(R.id.item_feed_btn_get_tickets).text == "Show QR"
        })
    }

    @Test
    fun showOfferQrCode() {
        openFeed()
        val button = card("Two cocktails for one").findViewById<TextView>(R.id.item_feed_btn_get_tickets)
        // This offer is already in the wallet, so the tap opens the QR dialog instead of buying.
        assertEquals("Show QR", button.text.toString())
        button.performClick()
        assertTrue(AppRun.waitFor {
            ShadowDialog.getLatestDialog()?.findViewById<ImageView>(R.id.dialog_qr_iv_qr)?.visibility == View.VISIBLE
        })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Show this QR code for Two cocktails for one",
                dialog.findViewById<TextView>(R.id.dialog_qr_tv_title).text.toString())
        // The QR image is a bitmap drawable whose width must be 256.
        val qr = (dialog.findViewById<ImageView>(R.id.dialog_qr_iv_qr).drawable as BitmapDrawable).bitmap
        assertEquals(256, qr.width)
    }

    @Test
    fun shareAndReportCard() {
        openFeed()
        // The more button opens an action dialog. Share starts a chooser whose wrapped intent
        // carries the news' share link.
        click(card("New sound system"), R.id.item_feed_news_iv_more)
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_action_tv_share).performClick()
        AppRun.settle()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://share.example/news/1", share.getStringExtra(Intent.EXTRA_TEXT))

        click(card("New sound system"), R.id.item_feed_news_iv_more)
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Report starts ReportActivity for a result, with the news id 1 and type "news" as extras.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_action_tv_report).performClick()
        AppRun.settle()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ReportActivity::class.java.name, request.intent.component!!.className)
        assertEquals(1, request.intent.getIntExtra("id", 0))
        assertEquals("news", request.intent.getStringExtra("type"))

        // The shadow only records the start, so ReportActivity is built here from the same intent
        // and driven by hand.
        val report = Robolectric.buildActivity(ReportActivity::class.java, request.intent).setup().get()
        report.findViewById<TextInputLayout>(R.id.write_report_til_report).editText!!.setText("Spam")
        report.findViewById<View>(R.id.write_report_tv_send).performClick()
        // Sending finishes the report screen and stores one abuses row for news 1.
        assertTrue(AppRun.waitFor { report.isFinishing })
        assertEquals(1, rows("abuses") { it["resource_type"].asString == "news" && it["resource_id"].asInt == 1 }.size)
        // The report's result is handed back to the main activity by hand. The reported card must
        // then leave the feed while the others stay.
        shadowOf(main).receiveResult(request.intent, shadowOf(report).resultCode, shadowOf(report).resultIntent)
        AppRun.waitFor { "New sound system" !in titles() }
        assertFalse(titles().contains("New sound system"))
        assertTrue(titles().contains("Line-up announced"))
    }

    @Test
    fun openContentFromCards() {
        openFeed()
        // Each call settles pending work and takes the next started activity. Every click must
        // therefore be followed by exactly one opened() call, or the intents pair up with the
        // wrong clicks.
        fun opened(): Intent { AppRun.settle(); return shadowOf(main).nextStartedActivity }

        card("Friday Techno Night").performClick()
        opened().let { assertEquals(EventDetailsActivity::class.java.name, it.component!!.className); assertEquals(1, it.getIntExtra("id", 0)) }
        click(card("Friday Techno Night"), R.id.item_feed_event_fl_comment)
        opened().let {
            assertEquals(CommentsActivity::class.java.name, it.component!!.className)
            // The comments screen gets the event id together with the ordinal of
            // ResourceType.EVENT.
            assertEquals(1, it.getIntExtra("id", 0)); assertEquals(ResourceType.EVENT.ordinal, it.getIntExtra("ordinal", -1))
        }
        card("Free entry before 23:00").performClick()
        opened().let { assertEquals(OfferDetailsActivity::class.java.name, it.component!!.className); assertEquals(2, it.getIntExtra("id", 0)) }
        card("Line-up announced").performClick()
        opened().let { assertEquals(NewsDetailsActivity::class.java.name, it.component!!.className); assertEquals(3, it.getIntExtra("id", 0)) }
        click(card("Two cocktails for one"), R.id.item_feed_offer_rl_place)
        // The place row on the offer card opens the place with id 2 under the extra "placeId".
        opened().let { assertEquals(PlaceDetailsActivity::class.java.name, it.component!!.className); assertEquals(2, it.getIntExtra("placeId", 0)) }
        (0 until rv.adapter!!.itemCount).mapNotNull { cardAt(it) }
                .first { it.findViewById<View>(R.id.item_feed_album_tv_event_name) != null }
                .findViewById<View>(R.id.photos_layout_second_image).performClick()
        // The second image of the first album card opens the full-screen photos at position 1 of
        // album 1.
        opened().let {
            assertEquals(PhotoFullScreenActivity::class.java.name, it.component!!.className)
            assertEquals(1, it.getIntExtra("albumId", 0)); assertEquals(1, it.getIntExtra("position", -1))
        }
    }

    @Test
    fun emptyFilteredFeedShowsPlaceholder() {
        // This account's feed holds a single offer, so the News filter leaves nothing to show.
        openFeed("chris@example.com")
        assertEquals(listOf("Two cocktails for one"), titles())
        main.findViewById<View>(R.id.main_toolbar_tv_title).performClick()
        val dropdown = main.findViewById<android.view.ViewGroup>(R.id.main_ll_dropdown)
        (0 until dropdown.childCount).map { dropdown.getChildAt(it) }.first { (it as? TextView)?.text == "News" }.performClick()
        val placeholder = feed().view!!.findViewById<View>(R.id.feed_tv_placeholder)
        assertTrue(AppRun.waitFor { placeholder.visibility == View.VISIBLE })
        // An empty filtered feed shows the placeholder text, while the empty-feed block stays
        // hidden.
        assertEquals(View.GONE, feed().view!!.findViewById<View>(R.id.feed_ll_empty).visibility)
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun emptyFeedLeadsToExplore() {
        // This account's feed is empty with no filter, so the empty-feed block is shown.
        openFeed("evan@example.com")
        val empty = feed().view!!.findViewById<View>(R.id.feed_ll_empty)
        assertTrue(AppRun.waitFor { empty.visibility == View.VISIBLE })
        // not personalized yet: Explore leads to the tags; once personalized, to the Explore tab
        empty.findViewById<View>(R.id.placeholder_empty_feed_btn_explore).performClick()
        AppRun.settle()
        // The first tap opens the tag screen. Setting the personalized flag makes the next tap
        // switch the pager to page 1 instead.
        assertEquals(PersonalizationTagsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        AppRun.app.putPref(R.string.is_personalized_key, true)
        empty.findViewById<View>(R.id.placeholder_empty_feed_btn_explore).performClick()
        assertTrue(AppRun.waitFor { main.findViewById<android.support.v4.view.ViewPager>(R.id.main_viewpager).currentItem == 1 })
    }

    @Test
    fun noInternetShowsRetry() {
        // The server is started and the user signed in, then the server is stopped before launch,
        // so the first load fails.
        AppRun.server(this)
        AppRun.signIn()
        AppRun.server(this).shutdown()
        main = AppRun.launch() as MainActivity
        val tab = main.findViewById<TabLayout>(R.id.main_tablayout).getTabAt(0)!!
        (tab.customView!!.parent as View).performClick()
        val noInternet = feed().view!!.findViewById<View>(R.id.feed_ll_no_internet)
        assertTrue(AppRun.waitFor { noInternet.visibility == View.VISIBLE })

        // A server is asked for with a new owner object and sign-in is repeated before the retry
        // tap.
        AppRun.server(Any())
        AppRun.signIn()
        feed().view!!.findViewById<View>(R.id.placeholder_no_internet_btn_retry).performClick()
        // The list is looked up here because openFeed did not run in this test.
        rv = feed().view!!.findViewById(R.id.feed_rv)
        assertTrue(AppRun.waitFor { rv.adapter!!.itemCount > 0 })
        assertEquals(View.GONE, noInternet.visibility)
    }
}
