/*
 * Runs the reviews flow under Robolectric: each test opens a place by name and clicks its rating
 * to reach ReviewsActivity, where it reads, likes, writes or replaces reviews. reviews() also
 * stores the place screen in place, so a test can later finish the reviews screen back to it and
 * check the header rating. The writing screen's result is handed back by returned(). What a send
 * stored is read from the server data through myReviews, and shutting the server down stands for a
 * lost connection.
 */
package com.symeren.android.media

import android.app.Activity
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.place.PlaceScreens
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.review.ReviewsActivity
import com.symeren.android.ui.main.review.write_review.WriteReviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A place's reviews and liking them, writing or replacing a review; from the place's rating. */
@RunWith(RobolectricTestRunner::class)
class ReviewsTest {

    /**
     * Created lazily by AppRun.server(this) on first access in a test; calling shutdown() on it is
     * how tests cut the connection.
     */
    private val server by lazy { AppRun.server(this) }

    /**
     * Set by reviews(), or directly in the no-internet test, so that a finished reviews screen can
     * be returned to it.
     */
    private lateinit var place: PlaceDetailsActivity

    /**
     * The rating block on the place screen is the way into the reviews list; the cast fails the
     * test if another activity was started.
     */
    private fun reviews(name: String): ReviewsActivity {
        place = PlaceScreens.openPlace(this, name)
        place.findViewById<View>(R.id.place_details_ll_rating).performClick()
        return AppRun.follow(place) as ReviewsActivity
    }

    /**
     * Several calls discard the result and only use it as a checkpoint that a review with this
     * text is in the list before the next step.
     */
    private fun list(screen: Activity, text: String) = PlaceScreens.list(screen, R.id.reviews_rv, text)

    /**
     * Reviews stored on the server for client 1 and the given place id; the tests pair id 1 with
     * Velvet Room and id 4 with Skyline Terrace.
     */
    private fun myReviews(place: Int) = MediaScreens.rows(server, "reviews") { it["client_id"].asInt == 1 && it["place_id"].asInt == place }

    /**
     * button is either the toolbar write button or the empty-list placeholder's button; both must
     * lead to WriteReviewActivity.
     */
    private fun write(reviews: ReviewsActivity, button: Int): WriteReviewActivity {
        reviews.findViewById<View>(button).performClick()
        return AppRun.follow(reviews) as WriteReviewActivity
    }

    /**
     * Every call clicks send, so each call is one send attempt, valid or not.
     */
    private fun fill(screen: WriteReviewActivity, stars: Int?, text: String) {
        val star = listOf(R.id.layout_rating_iv_first, R.id.layout_rating_iv_second, R.id.layout_rating_iv_third,
                R.id.layout_rating_iv_fourth, R.id.layout_rating_iv_fifth)
        // stars picks the star by position, e.g. 4 clicks index 3, R.id.layout_rating_iv_fourth;
        // null clicks no star, which leaves the place unrated.
        stars?.let { screen.findViewById<View>(R.id.write_review_rating_layout).findViewById<View>(star[it - 1]).performClick() }
        screen.findViewById<TextInputLayout>(R.id.write_review_til_review).editText!!.setText(text)
        screen.findViewById<View>(R.id.write_review_tv_send).performClick()
    }

    /** The written review comes back to the reviews screen, as the system hands the result. */
    private fun returned(from: Activity, to: Activity) {
        // Fails the test if the writing screen never finishes. It then passes that screen's own
        // intent, result code and result intent to the caller.
        assertTrue(AppRun.waitFor { from.isFinishing })
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    @Test
    fun readThePlacesReviewsAndLikeOne() {
        val screen = reviews("Velvet Room")
        val row = PlaceScreens.row(list(screen, "Best sound in town."), "Best sound in town.")
        // Velvet Room starts with one review, by Bella Chen, so the title reads "1 reviews" and
        // the button still offers to write rather than to replace.
        assertEquals("Bella Chen", MediaScreens.text(row, R.id.item_review_tv_name))
        assertEquals("1 reviews", MediaScreens.text(screen.window.decorView, R.id.reviews_toolbar_tv_title))
        assertEquals(screen.getString(R.string.text_write_review), MediaScreens.text(screen.window.decorView, R.id.reviews_btn_write_review))

        row.findViewById<View>(R.id.item_review_ll_like).performClick()
        // Waits until the server records a like on review 1, then looks the row up again so the
        // checks read the view now bound to that review.
        assertTrue(AppRun.waitFor { MediaScreens.liked(server, "review", 1) })
        val likes = PlaceScreens.row(list(screen, "Best sound in town."), "Best sound in town.").findViewById<TextView>(R.id.item_review_tv_like_value)
        assertEquals("1", likes.text.toString())
        assertEquals(R.drawable.ic_liked, MediaScreens.iconOf(likes))
    }

    @Test
    fun writeAReviewOfAPlaceWithNone() {
        val screen = reviews("Skyline Terrace")
        // Skyline Terrace has no reviews, so the empty placeholder shows and its own write button
        // is used.
        assertTrue(AppRun.waitFor { screen.findViewById<View>(R.id.reviews_placeholder_empty_reviews).visibility == View.VISIBLE })
        val writing = write(screen, R.id.placeholder_empty_reviews_btn_write_review)
        fill(writing, 4, "Great view, slow bar.")
        // The stored text and 4-star rating are checked first, then the writing screen's result,
        // which must carry isReviewAdded = true.
        assertTrue(AppRun.waitFor { myReviews(4).isNotEmpty() })
        assertEquals("Great view, slow bar.", myReviews(4)[0]["text"].asString)
        assertEquals(4, myReviews(4)[0]["rating"].asInt)
        assertTrue(AppRun.waitFor { shadowOf(writing).resultIntent?.getBooleanExtra("isReviewAdded", false) == true })

        returned(writing, screen)
        list(screen, "Great view, slow bar.")
        // Once the result is delivered, the new review is listed, the placeholder is hidden and
        // the button now offers to replace the review.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.reviews_placeholder_empty_reviews).visibility)
        assertEquals(screen.getString(R.string.text_replace_review), MediaScreens.text(screen.window.decorView, R.id.reviews_btn_write_review))

        // back on the place, its rating is now the new review's
        screen.onBackPressed()
        // Back finishes the reviews screen; its result goes to the place screen that reviews()
        // stored.
        returned(screen, place)
        // With a single 4-star review the header shows one decimal, "4.0".
        assertTrue(AppRun.waitFor { MediaScreens.text(place.window.decorView, R.id.place_details_tv_header_rating_value) == "4.0" })
    }

    @Test
    fun replaceMyReview() {
        val screen = reviews("Velvet Room")
        // The existing list is waited for before the first write.
        list(screen, "Best sound in town.")
        val first = write(screen, R.id.reviews_btn_write_review)
        fill(first, 3, "Too loud.")
        returned(first, screen)
        list(screen, "Too loud.")
        val second = write(screen, R.id.reviews_btn_write_review)
        fill(second, 5, "Loud is good after all.")
        returned(second, screen)
        list(screen, "Loud is good after all.")
        // Two sends by the same user leave one stored review for place 1, holding the later text,
        // and the earlier text is gone from the list.
        assertEquals(listOf("Loud is good after all."), myReviews(1).map { it["text"].asString })
        assertFalse("Too loud." in AppRun.texts(list(screen, "Loud is good after all.")))
    }

    @Test
    fun anUnratedOrEmptyReviewIsRefused() {
        val writing = write(reviews("Skyline Terrace"), R.id.placeholder_empty_reviews_btn_write_review)
        // No star chosen: the send is refused with a toast asking for a rating.
        fill(writing, null, "No stars from me")
        assertEquals(writing.getString(R.string.text_please_rate_this_place), ShadowToast.getTextOfLatestToast())

        // Two stars but only spaces: the field shows an error, so whitespace-only text is refused.
        fill(writing, 2, "   ")
        assertFalse(writing.findViewById<TextInputLayout>(R.id.write_review_til_review).error.isNullOrEmpty())
        // The condition is never true, so this only lets up to 500 ms pass; the screen still open
        // and nothing stored for place 4 show that nothing was sent.
        AppRun.waitFor(500) { false }
        assertFalse(writing.isFinishing)
        assertTrue(myReviews(4).isEmpty())
    }

    @Test
    fun aFailedSendSaysSoAndStays() {
        val screen = reviews("Skyline Terrace")
        val writing = write(screen, R.id.placeholder_empty_reviews_btn_write_review)
        // The server is cut after the writing screen is open, so only the send fails.
        server.shutdown()
        fill(writing, 5, "Lovely")
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == writing.getString(R.string.text_no_internet) })
        assertFalse(writing.isFinishing)
    }

    @Test
    fun noInternetShowsThePlaceholderAndRetryLoads() {
        // The steps of reviews() are written out here so that the server can be cut between
        // opening the place and loading the reviews.
        place = PlaceScreens.openPlace(this, "Velvet Room")
        server.shutdown()
        place.findViewById<View>(R.id.place_details_ll_rating).performClick()
        val screen = AppRun.follow(place) as ReviewsActivity
        val placeholder = screen.findViewById<View>(R.id.reviews_placeholder_no_internet)
        assertTrue(AppRun.waitFor { placeholder.visibility == View.VISIBLE })
        // A server is requested again with a new owner object before retry, so the retried load
        // can reach one.
        AppRun.server(Any())
        screen.findViewById<View>(R.id.placeholder_no_internet_btn_retry).performClick()
        list(screen, "Best sound in town.")
        assertEquals(View.GONE, placeholder.visibility)
    }
}
