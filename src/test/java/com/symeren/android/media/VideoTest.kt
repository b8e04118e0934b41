/*
 * Checks the two video players: VideoActivity, opened from a news row's play button, and
 * VideoActivityShortened, opened from a place's media strip. Each test sets the clip length
 * through SimpleExoPlayer.setMediaDurationMs before opening, and the @After method sets it back to
 * 60 s. Time passes by idling the main looper. The "mm:ss" progress and "-mm:ss" remaining labels
 * are compared with values computed from the first second shown. The news test also checks that
 * likes reach the server and that the comments screen gets the right extras.
 */
package com.symeren.android.media

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.google.android.exoplayer2.SimpleExoPlayer
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.place.PlaceScreens
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.full_screen_video.VideoActivity
import com.symeren.android.ui.main.full_screen_video.VideoActivityShortened
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A news video (Blue Note Cellar's News tab), a place's video (Velvet Room's media strip). */
@RunWith(RobolectricTestRunner::class)
class VideoTest {

    /**
     * Created lazily; only the news test reads it, to confirm the like.
     */
    private val server by lazy { AppRun.server(this) }

    /**
     * Sets the length back to 60 000 ms after each test, so a length set by one test does not
     * carry into the next.
     */
    @After
    fun defaultLength() = SimpleExoPlayer.setMediaDurationMs(60_000)

    /**
     * Tab index 3 holds the news list. The play icon on the "Jazz every Wednesday" row opens the
     * full player.
     */
    private fun newsVideo(): VideoActivity {
        val place = PlaceScreens.openPlace(this, "Blue Note Cellar")
        PlaceScreens.tab(place, 3)
        val rv = PlaceScreens.list(place, R.id.place_details_news_rv, "Jazz every Wednesday")
        PlaceScreens.row(rv, "Jazz every Wednesday").findViewById<View>(R.id.item_feed_news_iv_play).performClick()
        return AppRun.follow(place) as VideoActivity
    }

    private fun placeVideo(): VideoActivityShortened {
        val place = PlaceScreens.openPlace(this, "Velvet Room")
        val media = PlaceScreens.row(PlaceScreens.list(place, R.id.place_details_info_rv, "Media"), "Media")
        // The media strip is the first RecyclerView inside the Media row. It is laid out at 480 by
        // 300 so it has child views to search.
        val strip = PlaceScreens.allViews(media).filterIsInstance<RecyclerView>().first()
        PlaceScreens.layout(strip, 480, 300)
        // The click goes to the strip's direct child that holds the first visible play icon, not
        // to the icon itself.
        PlaceScreens.allViews(strip).first { it.id == R.id.list_item_place_info_media_iv_play && it.visibility == View.VISIBLE }
                .let { play -> PlaceScreens.allViews(strip).first { v -> v.parent == strip && play in PlaceScreens.allViews(v) } }
                .performClick()
        return AppRun.follow(place) as VideoActivityShortened
    }

    /**
     * The resource id the drawable was created from, compared with R.drawable ids to tell play
     * from pause.
     */
    private fun icon(screen: Activity, id: Int) = shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId

    private fun text(screen: Activity, id: Int) = MediaScreens.text(screen.window.decorView, id)

    /** Waits for the text [expected] in the view [id]; says what is shown when it does not come. */
    private fun shows(screen: Activity, id: Int, expected: String) =
            assertTrue("${screen.resources.getResourceEntryName(id)}: ${text(screen, id)} " + AppRun.texts(screen),
                    AppRun.waitFor { text(screen, id) == expected })

    /** The seconds shown in [id] ("mm:ss"), once the first tick has come. */
    private fun seconds(screen: Activity, id: Int): Int {
        assertTrue(AppRun.waitFor { text(screen, id).contains(":") })
        // Converts to seconds: "01:05" gives 1 * 60 + 5 = 65.
        return text(screen, id).split(":").let { it[0].toInt() * 60 + it[1].toInt() }
    }

    /** Time goes on by [ms] while the screen is shown. */
    private fun play(ms: Long) {
        // Runs the main-looper tasks due within ms, so progress updates posted in that span take
        // effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    @Test
    fun watchANewsVideoLikeItAndOpenItsComments() {
        SimpleExoPlayer.setMediaDurationMs(10_000)
        val screen = newsVideo()
        assertEquals("Blue Note Cellar", text(screen, R.id.video_tv_place_name))
        assertEquals("Jazz every Wednesday", text(screen, R.id.video_tv_video_name))
        // it plays at once
        assertTrue(AppRun.waitFor { icon(screen, R.id.video_iv_play_pause) == R.drawable.ic_pause })
        val start = seconds(screen, R.id.video_tv_time_progress)
        play(3000)
        val at = "00:0${start + 3}"
        // The expected text pads with a single 0, so it holds only while start + 3 is below 10;
        // with start 0 it is "00:03".
        shows(screen, R.id.video_tv_time_progress, at)
        // With 10 s media and start 0 the remaining label reads -00:06 (10 − 0 − 4), one second
        // less than 10 − 3.
        assertEquals("-00:0${10 - start - 4}", text(screen, R.id.video_tv_time_left))

        // paused, time goes on but the video does not
        screen.findViewById<View>(R.id.video_iv_play_pause).performClick()
        assertTrue(AppRun.waitFor { icon(screen, R.id.video_iv_play_pause) == R.drawable.ic_play })
        play(3000)
        // While paused, 3 s of looper time and an idle wait of up to 1500 ms must leave the
        // progress at the value in at.
        AppRun.waitFor(1500) { false }
        assertEquals(at, text(screen, R.id.video_tv_time_progress))
        screen.findViewById<View>(R.id.video_iv_play_pause).performClick()
        assertTrue(AppRun.waitFor { icon(screen, R.id.video_iv_play_pause) == R.drawable.ic_pause })

        screen.findViewById<View>(R.id.video_fl_like).performClick()
        // The count shows 1 at once, before the server is seen to record the like on news item 2.
        assertEquals("1", text(screen, R.id.video_tv_like_value))
        assertTrue(AppRun.waitFor { MediaScreens.liked(server, "news", 2) })

        screen.findViewById<View>(R.id.video_ll_comment).performClick()
        val comments = shadowOf(screen).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, comments.component!!.className)
        // The comments screen gets news id 2 and the NEWS ordinal of ResourceType, to say which
        // kind of item id refers to.
        assertEquals(2, comments.getIntExtra("id", 0))
        assertEquals(ResourceType.NEWS.ordinal, comments.getIntExtra("ordinal", -1))
    }

    @Test
    fun seekingMovesToThePointChosen() {
        SimpleExoPlayer.setMediaDurationMs(10_000)
        val screen = newsVideo()
        assertTrue(AppRun.waitFor { icon(screen, R.id.video_iv_play_pause) == R.drawable.ic_pause })
        // The value is discarded; the call only waits for the first tick before seeking.
        seconds(screen, R.id.video_tv_time_progress)
        val seekBar = screen.findViewById<SeekBar>(R.id.video_seekbar)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        // Drives the bar through its listener, as a touch would. Progress 7000 is 7 s, so one more
        // second of play gives "00:08".
        listener.onStartTrackingTouch(seekBar)
        seekBar.progress = 7000
        listener.onStopTrackingTouch(seekBar)
        play(1000)
        shows(screen, R.id.video_tv_time_progress, "00:08")
    }

    @Test
    fun watchAPlacesVideo() {
        SimpleExoPlayer.setMediaDurationMs(5_000)
        val screen = placeVideo()
        assertEquals("Velvet Room", text(screen, R.id.video_shorten_tv_place_name))
        assertTrue(AppRun.waitFor { icon(screen, R.id.video_shorten_iv_play_pause) == R.drawable.ic_pause })
        val start = seconds(screen, R.id.video_shorten_tv_time_progress)
        play(2000)
        shows(screen, R.id.video_shorten_tv_time_progress, "00:0${start + 2}")
        // With 5 s media and start 0, after 2 s the remaining label reads -00:02 (5 − 0 − 3).
        assertEquals("-00:0${5 - start - 3}", text(screen, R.id.video_shorten_tv_time_left))
        // at the end the controls are shown again and it starts over
        play(2500)
        shows(screen, R.id.video_shorten_tv_time_progress, "00:00")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.video_shorten_rl_controls).visibility)

        screen.findViewById<View>(R.id.video_shorten_iv_close).performClick()
        assertTrue(screen.isFinishing)
    }
}
