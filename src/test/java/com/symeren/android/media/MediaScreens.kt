/*
 * Helpers shared by the comments and photos tests. eventComments walks from a place's Events tab
 * into the comments screen. comments, comment and text read the comment list. clickSpan taps a
 * link or mention inside a text. rows and liked query the server's stored data, iconOf reads which
 * drawable a view shows, and started waits for a recorded intent and consumes it.
 */
package com.symeren.android.media

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.place.PlaceScreens
import com.symeren.android.stubs.server.StandInServer
import com.symeren.android.ui.main.comments.CommentsActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The ways into comments, photos, videos and reviews a user takes, and reading those screens. */
internal object MediaScreens {

    /** Signed in: Discover, the place [place], its Events tab, the comments of [event]. */
    fun eventComments(owner: Any, place: String = "Velvet Room", event: String = "Friday Techno Night"): CommentsActivity {
        // Opens the place, then switches to the tab at index 1, which holds the place's events.
        val screen = PlaceScreens.openPlace(owner, place)
        PlaceScreens.tab(screen, 1)
        // Waits until [event] appears in the events list before its row is looked up.
        val rv = PlaceScreens.list(screen, R.id.place_details_events_rv, event)
        // The comment button on the event's card is what opens the comments screen.
        PlaceScreens.row(rv, event).findViewById<View>(R.id.item_feed_event_fl_comment).performClick()
        // AppRun.follow turns the intent that the tap recorded into the next screen.
        return AppRun.follow(screen) as CommentsActivity
    }

    /** The comment rows once [text] is among them, top (newest) first. */
    fun comments(screen: Activity, text: String? = null): List<View> {
        // With a non-null [text], the list is first waited on until that text shows up. With null
        // there is no wait for any particular text.
        val rv = PlaceScreens.list(screen, R.id.comments_rv, text)
        // Drops rows that have no message view, so the result holds only comment rows.
        return PlaceScreens.rows(rv).filter { it.findViewById<View>(R.id.item_comment_tv_message) != null }
    }

    /**
     * Throws NoSuchElementException if no row contains [text]. Otherwise it returns the first row
     * that does.
     */
    fun comment(screen: Activity, text: String): View = comments(screen, text).first { text in AppRun.texts(it) }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Taps the clickable span of [view]'s text that covers [covered]. */
    fun clickSpan(view: TextView, covered: String) {
        // The cast throws if the text carries no spans, for example when it was set as a plain
        // String.
        val text = view.text as Spanned
        val span = text.getSpans(0, text.length, ClickableSpan::class.java)
                .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString().trim() == covered }
        // Calls the span's handler directly, the same way a tap on that stretch of text would.
        span.onClick(view)
    }

    /**
     * Reads the stored rows of the collection [name] through PlaceScreens.data and keeps the ones
     * [match] accepts.
     */
    fun rows(server: StandInServer, name: String, match: (JsonObject) -> Boolean) = PlaceScreens.data(server, name).filter(match)

    /**
     * True when the client has a stored like on the resource with that type and id. The client
     * defaults to 1.
     */
    fun liked(server: StandInServer, type: String, id: Int, client: Int = 1) = rows(server, "likes") {
        it["client_id"].asInt == client && it["resource_type"].asString == type && it["resource_id"].asInt == id
    }.isNotEmpty()

    /**
     * Index 0 of the relative compound drawables is the start drawable. The shadow reports the
     * resource id the drawable was created from.
     */
    fun iconOf(view: TextView) = shadowOf(view.compoundDrawablesRelative[0]).createdFromResId

    fun started(from: Activity): android.content.Intent {
        // peekNextStartedActivity leaves the intent in place, so the wait can poll for it without
        // consuming it.
        assertTrue(AppRun.waitFor { shadowOf(from).peekNextStartedActivity() != null })
        // Only this call consumes the intent.
        return shadowOf(from).nextStartedActivity
    }
}
