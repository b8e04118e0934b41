/*
 * Tests the comments screen of an event end to end: reading pages, posting, mentions, likes,
 * replies, the more menu, links and placeholders. Each test reaches the screen through
 * MediaScreens.eventComments. The results are checked both in the list rows and in the server's
 * stored rows, through mine and MediaScreens.liked. The server is created lazily. Tests that seed
 * data through say touch it first, so the seeded comments exist before the screen loads. Tests
 * that cut the connection call shutdown on it and then start a new one with AppRun.server.
 */
package com.symeren.android.media

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.place.PlaceScreens
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.report.ReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The comments of an event, opened from its card in the place's Events tab. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    /**
     * Created on first access. A bare `server` line at the start of a test forces it into
     * existence before anything is seeded or opened.
     */
    private val server by lazy { AppRun.server(this) }

    /**
     * Posts a comment on event 1 through PlaceScreens.postAs, acting as the account for [email].
     * The form fields use bracketed names.
     */
    private fun say(email: String, text: String) = PlaceScreens.postAs(server, email, "comments",
            "comment[resource_type]" to "event", "comment[resource_id]" to "1", "comment[text]" to text)

    /**
     * Selects the stored comments with client_id 1 and exactly [text], so the tests can tell
     * whether a comment was saved or removed.
     */
    private fun mine(text: String) = MediaScreens.rows(server, "comments") { it["client_id"].asInt == 1 && it["text"].asString == text }

    private fun input(screen: CommentsActivity) = screen.findViewById<EditText>(R.id.comments_edt)

    /** Types at the cursor, as a keyboard does. */
    private fun type(screen: CommentsActivity, text: String) = input(screen).text.insert(input(screen).selectionStart, text)

    private fun send(screen: CommentsActivity) = screen.findViewById<View>(R.id.comments_iv_send).performClick()

    private fun more(screen: CommentsActivity, text: String): List<String> {
        // Opens the comment's more menu through the icon on its row.
        MediaScreens.comment(screen, text).findViewById<View>(R.id.item_comment_iv_more).performClick()
        // The wait ends only when the copy entry is shown, which means the menu dialog is fully up
        // before its texts are read.
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_comments_tv_copy)?.isShown == true })
        return PlaceScreens.dialogTexts()
    }

    /**
     * Needs the menu from more to be open already, because it taps inside the latest dialog.
     */
    private fun sheet(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun readTheCommentsPageByPage() {
        server
        (1..10).forEach { say("chris@example.com", "Message $it") }
        val screen = MediaScreens.eventComments(this)
        // newest first (drawn at the bottom, by the input); the second page comes as the list reaches its end
        val rows = MediaScreens.comments(screen, "Can't wait!")
        // Twelve rows are expected: Message 10 down to Message 1, then the two older comments.
        // Passing the oldest text to comments makes it wait for the second page.
        assertEquals((10 downTo 1).map { "Message $it" } + listOf("Who's coming?", "Can't wait!"),
                rows.map { MediaScreens.text(it, R.id.item_comment_tv_message) })
        // The last row is the oldest comment, so its author name is checked.
        assertEquals("Bella Chen", MediaScreens.text(rows.last(), R.id.item_comment_tv_user_name))
        assertEquals("Chris Wang", MediaScreens.text(rows[0], R.id.item_comment_tv_user_name))
        // The empty placeholder stays hidden once rows exist.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.comments_tv_placeholder).visibility)
    }

    @Test
    fun postACommentWithAMention() {
        val screen = MediaScreens.eventComments(this)
        MediaScreens.comments(screen, "Can't wait!")
        // Typing an @ followed by a partial name is what opens the mention suggestions.
        type(screen, "@bel")
        val mentions = screen.findViewById<RecyclerView>(R.id.comments_mentions_rv)
        // This wait uses a longer 8000 ms limit because the suggestions are fetched before they
        // appear.
        assertTrue(AppRun.waitFor(8000) { mentions.isShown && mentions.adapter!!.itemCount > 0 })
        val row = PlaceScreens.rows(mentions).first { "bella" in AppRun.texts(it) }
        assertTrue("Bella Chen" in AppRun.texts(row))
        // Picking the suggestion replaces the typed fragment with the full user name, as the next
        // line checks.
        row.performClick()
        assertEquals("@bella", input(screen).text.toString())
        type(screen, " see you there")
        send(screen)
        // The server check comes first, then the list check. Both must show the comment, and the
        // new comment has to be the top (newest) row.
        assertTrue(AppRun.waitFor { mine("@bella see you there").isNotEmpty() })
        assertTrue(AppRun.waitFor { MediaScreens.text(MediaScreens.comments(screen)[0], R.id.item_comment_tv_message) == "@bella see you there" })
        // A successful send clears the input.
        assertEquals("", input(screen).text.toString())
        assertEquals("event", mine("@bella see you there")[0]["resource_type"].asString)
    }

    @Test
    fun likeAComment() {
        val screen = MediaScreens.eventComments(this)
        val row = MediaScreens.comment(screen, "Who's coming?")
        row.findViewById<View>(R.id.item_comment_ll_like).performClick()
        // The server must record a like on comment 2, the comment with the text "Who's coming?".
        assertTrue(AppRun.waitFor { MediaScreens.liked(server, "comment", 2) })
        // The row is fetched afresh, so the check reads whichever view now shows that comment.
        val likes = MediaScreens.comment(screen, "Who's coming?").findViewById<TextView>(R.id.item_comment_tv_like_value)
        assertEquals("1", likes.text.toString())
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ic_liked, MediaScreens.iconOf(likes))

        // A second tap on the like button removes the like again, both on the server and in the
        // icon.
        MediaScreens.comment(screen, "Who's coming?").findViewById<View>(R.id.item_comment_ll_like).performClick()
        assertTrue(AppRun.waitFor { !MediaScreens.liked(server, "comment", 2) })
        assertEquals(R.drawable.ic_not_liked, MediaScreens.iconOf(MediaScreens.comment(screen, "Who's coming?").findViewById(R.id.item_comment_tv_like_value)))
    }

    @Test
    fun replyToSomeone() {
        val screen = MediaScreens.eventComments(this)
        MediaScreens.comment(screen, "Can't wait!").findViewById<View>(R.id.item_comment_btn_reply).performClick()
        // Replying puts @ and the author's user name in the input, followed by a space, and moves
        // the cursor to the end.
        assertEquals("@bella ", input(screen).text.toString())
        assertEquals(input(screen).length(), input(screen).selectionStart)
        MediaScreens.comment(screen, "Who's coming?").findViewById<View>(R.id.item_comment_btn_reply).performClick()
        // A second reply adds to the existing text instead of replacing it. The expected string
        // fixes the exact spacing that results.
        assertEquals("@bella  @chrisw", input(screen).text.toString())
        // Replying alone sends nothing; only the send tap stores the comment.
        assertTrue(mine("@bella  @chrisw").isEmpty())
        send(screen)
        assertTrue(AppRun.waitFor { mine("@bella  @chrisw").isNotEmpty() })
    }

    @Test
    fun deleteMyCommentCopyOneAndReportAnother() {
        server
        say("user@example.com", "Oops, wrong event")
        val screen = MediaScreens.eventComments(this)
        // On the user's own comment the menu offers delete, copy and cancel, in that order.
        assertEquals(listOf(screen.getString(R.string.text_delete), screen.getString(R.string.text_copy), screen.getString(R.string.text_cancel)),
                more(screen, "Oops, wrong event"))
        // On the user's own comment, the first entry of the menu (the view with the report id)
        // deletes the comment, as the two waits below confirm.
        sheet(R.id.dialog_comments_tv_report)
        assertTrue(AppRun.waitFor { mine("Oops, wrong event").isEmpty() })
        assertTrue(AppRun.waitFor { MediaScreens.comments(screen).none { "Oops, wrong event" in AppRun.texts(it) } })

        // On someone else's comment the first entry reads report instead.
        assertEquals(screen.getString(R.string.text_report), more(screen, "Can't wait!")[0])
        sheet(R.id.dialog_comments_tv_copy)
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the comment's text on the clipboard as the first clip item.
        assertEquals("Can't wait!", clipboard.primaryClip!!.getItemAt(0).text.toString())

        more(screen, "Who's coming?")
        sheet(R.id.dialog_comments_tv_report)
        // The report screen is started for a result, so it is read with
        // nextStartedActivityForResult.
        val report = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ReportActivity::class.java.name, report.intent.component!!.className)
        assertEquals(2, report.intent.getIntExtra("id", 0))
        assertEquals("comment", report.intent.getStringExtra("type"))
        // the report is sent: the comment leaves the list
        shadowOf(screen).receiveResult(report.intent, android.app.Activity.RESULT_OK, Intent().putExtra("id", 2).putExtra("type", "comment"))
        assertTrue(AppRun.waitFor { MediaScreens.comments(screen).none { "Who's coming?" in AppRun.texts(it) } })
    }

    @Test
    fun openALinkAMentionOrTheAuthor() {
        server
        // The text holds both a link and a mention, so that each becomes its own clickable span.
        say("bella@example.com", "Tickets at https://tickets.example/friday @alexm")
        val screen = MediaScreens.eventComments(this)
        val message = MediaScreens.comment(screen, "Tickets at https://tickets.example/friday @alexm")
                .findViewById<TextView>(R.id.item_comment_tv_message)
        MediaScreens.clickSpan(message, "https://tickets.example/friday")
        val link = shadowOf(screen).nextStartedActivity
        // Tapping the link span starts a view intent for that address.
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(Uri.parse("https://tickets.example/friday"), link.data)

        MediaScreens.clickSpan(message, "@alexm")
        val mention = shadowOf(screen).nextStartedActivity
        assertEquals(PublicProfileActivity::class.java.name, mention.component!!.className)
        // The mention opens the public profile by user name, without the @.
        assertEquals("alexm", mention.getStringExtra("userName"))

        MediaScreens.comment(screen, "Can't wait!").findViewById<View>(R.id.item_comment_tv_user_name).performClick()
        val author = shadowOf(screen).nextStartedActivity
        assertEquals(PublicProfileActivity::class.java.name, author.component!!.className)
        // Tapping the author's name opens the profile by user id instead.
        assertEquals(2, author.getIntExtra("userId", 0))
    }

    @Test
    fun anEventWithoutCommentsShowsThePlaceholder() {
        // This event has no comments, so the empty placeholder is expected.
        val screen = MediaScreens.eventComments(this, event = "Last Week Party")
        val placeholder = screen.findViewById<View>(R.id.comments_tv_placeholder)
        assertTrue(AppRun.waitFor { placeholder.visibility == View.VISIBLE })
        type(screen, "First!")
        send(screen)
        // Sending the first comment hides the placeholder again.
        assertTrue(AppRun.waitFor { placeholder.visibility == View.GONE })
        assertEquals(listOf("First!"), MediaScreens.comments(screen, "First!").map { MediaScreens.text(it, R.id.item_comment_tv_message) })
    }

    @Test
    fun blankTextCannotBeSent() {
        val screen = MediaScreens.eventComments(this)
        MediaScreens.comments(screen, "Can't wait!")
        val sendButton = screen.findViewById<View>(R.id.comments_iv_send)
        type(screen, "   ")
        // The condition is never true, so the wait runs to its 300 ms limit. That gives the screen
        // time to react to the whitespace before the button is checked.
        AppRun.waitFor(300) { false }
        // Text made only of spaces leaves the send button unclickable.
        assertFalse(sendButton.isClickable)
        type(screen, "hi")
        // Any non-blank text makes the button clickable again.
        assertTrue(AppRun.waitFor { sendButton.isClickable })
    }

    @Test
    fun noInternetShowsThePlaceholderAndRetryLoads() {
        val screen = PlaceScreens.openPlace(this, "Velvet Room")
        PlaceScreens.tab(screen, 1)
        val rv = PlaceScreens.list(screen, R.id.place_details_events_rv, "Friday Techno Night")
        // Stops the server after the events list has loaded, so only the comments request fails.
        server.shutdown()
        PlaceScreens.row(rv, "Friday Techno Night").findViewById<View>(R.id.item_feed_event_fl_comment).performClick()
        val comments = AppRun.follow(screen) as CommentsActivity
        val placeholder = comments.findViewById<View>(R.id.comments_placeholder_no_internet)
        assertTrue(AppRun.waitFor { placeholder.visibility == View.VISIBLE })

        // Starts a new server under a fresh owner object, so that the retry can load again.
        AppRun.server(Any())
        comments.findViewById<View>(R.id.placeholder_no_internet_btn_retry).performClick()
        // After the retry the two existing comments load and the no-internet placeholder is
        // hidden.
        assertEquals(2, MediaScreens.comments(comments, "Can't wait!").size)
        assertEquals(View.GONE, placeholder.visibility)
    }

    @Test
    fun failedSendShowsNoInternetAndKeepsTheText() {
        val screen = MediaScreens.eventComments(this)
        MediaScreens.comments(screen, "Can't wait!")
        type(screen, "Anyone?")
        // Stops the server after the list has loaded and the text is typed, so only the send
        // fails.
        server.shutdown()
        send(screen)
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.text_no_internet) })
        // A failed send keeps the typed text in the input.
        assertEquals("Anyone?", input(screen).text.toString())
    }
}
