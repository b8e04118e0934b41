/*
 * Exercises the news details screen under Robolectric. Each test opens a post, finds rows of the
 * details RecyclerView by a child view they contain, and clicks them. It then checks row texts,
 * the intent of the next started activity, or the server's "likes" table. The lazy server property
 * is shared by the helpers and the tests, and shutting it down mid-test drives the offline
 * placeholder and the failed-like rollback.
 */
package com.symeren.android.event

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.place.PlaceScreens
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.news.NewsDetailsActivity
import com.symeren.android.ui.main.full_screen_photo.shorten.PhotoFullScreenActivityShortened
import com.symeren.android.ui.main.full_screen_video.VideoActivity
import com.symeren.android.util.putPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** N1 read a news post (text, attachments, like, comments), opened from Discover's News. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailsTest {

    /**
     * Lazy, so AppRun.server(this) runs only when a test or helper first reads it.
     */
    private val server by lazy { AppRun.server(this) }

    private fun openNews(title: String = "New sound system"): NewsDetailsActivity {
        // The cast throws ClassCastException if the card opens any other screen.
        val news = EventScreens.open(this, "News", title) as NewsDetailsActivity
        PlaceScreens.list(news, R.id.news_details_rv, title)
        return news
    }

    private fun rv(news: Activity) = news.findViewById<RecyclerView>(R.id.news_details_rv)

    /**
     * Maps each row to its like-count TextView and skips rows without one. It reads the first, and
     * throws NoSuchElementException when no bound row has a count.
     */
    private fun likeText(news: Activity) = PlaceScreens.rows(rv(news)).mapNotNull { it.findViewById<TextView>(R.id.item_news_details_likes_tv_like_value) }
            .first().text.toString()

    /**
     * The row holding the like frame also holds the comment button, which the first test reaches
     * through this same lookup.
     */
    private fun likeRow(news: Activity) = PlaceScreens.rows(rv(news)).first { it.findViewById<View>(R.id.item_news_details_actions_fl_like) != null }

    /**
     * The parameter is the post id, not a count. It is true when "likes" holds a row for client_id
     * 1, resource_type "news" and that resource_id.
     */
    private fun likes(news: Int) = PlaceScreens.data(server, "likes")
            .any { it["client_id"].asInt == 1 && it["resource_type"].asString == "news" && it["resource_id"].asInt == news }

    @Test
    fun readTheNewsLikeItAndOpenItsComments() {
        val news = openNews()
        val texts = AppRun.texts(rv(news))
        assertTrue(texts.toString(), texts.containsAll(listOf("New sound system", "1")))
        likeRow(news).findViewById<View>(R.id.item_news_details_actions_fl_like).performClick()
        // Asserted with no wait, so the count must rise from 1 to 2 before the server answers; the
        // server row is checked only afterwards.
        assertEquals("2", likeText(news))
        assertTrue(AppRun.waitFor { likes(1) })

        likeRow(news).findViewById<View>(R.id.item_news_details_actions_ll_comment).performClick()
        val comments = shadowOf(news).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, comments.component!!.className)
        assertEquals(1, comments.getIntExtra("id", 0))
        // The resource type travels as the enum ordinal; the default -1 matches no ordinal, so a
        // missing extra fails.
        assertEquals(ResourceType.NEWS.ordinal, comments.getIntExtra("ordinal", -1))

        PlaceScreens.rows(rv(news)).first { it.findViewById<View>(R.id.item_news_details_header_iv_cover) != null }.performClick()
        val photo = AppRun.follow(news)
        assertEquals(PhotoFullScreenActivityShortened::class.java, photo.javaClass)
    }

    @Test
    fun aVideoPostOpensThePlayer() {
        val news = openNews("Jazz every Wednesday")
        PlaceScreens.rows(rv(news)).first { it.findViewById<View>(R.id.item_news_details_header_iv_cover) != null }.performClick()
        val video = shadowOf(news).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
    }

    @Test
    fun aFailedLikeTurnsTheCountBack() {
        val news = openNews()
        server.shutdown()
        likeRow(news).findViewById<View>(R.id.item_news_details_actions_fl_like).performClick()
        // The count still rises at once to 2; the wait then expects it to fall back to 1 once the
        // request fails.
        assertEquals("2", likeText(news))
        assertTrue(AppRun.waitFor { likeText(news) == "1" })
    }

    @Test
    fun noInternetShowsThePlaceholder() {
        // The card is found while the server is up; the shutdown comes before the click, so the
        // details load itself fails.
        val (main, card) = EventScreens.discoverCard(this, "News", "New sound system")
        server.shutdown()
        card.performClick()
        val news = AppRun.follow(main) as NewsDetailsActivity
        assertTrue(AppRun.waitFor { news.findViewById<View>(R.id.news_details_placeholder_no_internet).visibility == View.VISIBLE })
        // Called with a new object instead of this test; the retry below must load the list again,
        // so it relies on this giving a reachable server.
        AppRun.server(Any())
        news.findViewById<View>(R.id.placeholder_no_internet_btn_retry).performClick()
        PlaceScreens.list(news, R.id.news_details_rv, "New sound system")
    }

    @Test
    fun aSharedLinkOpensTheNewsAndWithoutSignInTheWelcome() {
        // Reading the lazy property runs AppRun.server(this) here, before signIn.
        server
        AppRun.signIn()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("app://shared/news?resource_id=3"))
        // setup() takes the activity through create, start and resume with the view intent. This
        // loads the resource_id=3 post without going through Discover.
        val news = Robolectric.buildActivity(NewsDetailsActivity::class.java, link).setup().get()
        PlaceScreens.list(news, R.id.news_details_rv, "Line-up announced")

        // Overwrites the token preference, then reuses the same link intent; the screen must then
        // start the welcome screen.
        AppRun.app.putPref(R.string.token_key, "")
        val signedOut = Robolectric.buildActivity(NewsDetailsActivity::class.java, link).setup().get()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component!!.className)
    }
}
