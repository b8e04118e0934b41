/*
 * Tests the tickets part of the wallet: the ticket list and QR screen, getting event tickets from
 * Discover, searching held tickets, and the count limits, sold-out and offline cases. The server
 * starts lazily on first use of server, and buyAsBella changes ticket stock straight on it before
 * the app looks. Screens are reached through WalletScreens helpers or through the Get pass button,
 * then read from their RecyclerView rows and checked against counts in the server's tickets data.
 * The tall-screen qualifier lets lists lay out more rows at once.
 */
package com.symeren.android.wallet

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.TabType
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity
import com.symeren.android.ui.main.wallet.qr_details.QrDetailsActivity
import com.symeren.android.wallet.WalletScreens.find
import com.symeren.android.wallet.WalletScreens.row
import com.symeren.android.wallet.WalletScreens.rows
import com.symeren.android.wallet.WalletScreens.wallet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * My tickets and their QR codes, getting event tickets, ticket search, and their rules (count bounds,
 * sold out, an offline QR screen). The check-in that marks a code used is SocketTest.j53.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class TicketsTest {

    /**
     * Lazy, so a test starts the server just by naming it, as at the top of the stock tests,
     * before signing in.
     */
    private val server by lazy { AppRun.server(this) }

    /** The QR codes the QR screen shows, once drawn: each code's bitmap width. */
    private fun codes(qr: Activity): List<Int> {
        val rv = qr.findViewById<RecyclerView>(R.id.qr_details_rv)
        // mapNotNull drops rows whose image is not yet a bitmap, so the list size counts only
        // codes already drawn.
        return rows(rv).mapNotNull { (it.findViewById<ImageView>(R.id.item_qr_iv_qr).drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap?.width }
    }

    /** The ticket categories of event 1, as Discover's "Get pass" opens them. */
    private fun categories(main: Activity): Activity {
        WalletScreens.tab(main, TabType.DISCOVER.ordinal)
        return getPass(main)
    }

    private fun getPass(main: Activity): Activity {
        find(main.window.decorView, "Get pass")!!.performClick()
        // getIntExtra defaults to 0, so a missing id fails the check as well as a wrong one.
        return AppRun.follow(main).also { assertEquals(1, it.intent.getIntExtra("id", 0)) }
    }

    /** The card of a category (the list scrolled to it). */
    private fun card(screen: Activity, name: String): View {
        val rv = screen.findViewById<RecyclerView>(R.id.tickets_rv)
        // Rows appear only after the categories load.
        AppRun.waitFor { rv.childCount > 0 }
        for (p in 0 until rv.adapter!!.itemCount) {
            // Scrolling to each position in turn brings off-screen cards into view until a row
            // contains the category name.
            rv.scrollToPosition(p)
            AppRun.settle()
            rows(rv).firstOrNull { name in AppRun.texts(it) }?.let { return it }
        }
        throw AssertionError("no card $name")
    }

    /**
     * The count view is a TextSwitcher, so the text is read from its current view; tests match its
     * start, since the text may go on past the number.
     */
    private fun count(card: View) =
        (card.findViewById<TextSwitcher>(R.id.ticket_category_text_switcher_count).currentView as TextView).text.toString()

    /** Tickets of [category] held by user 1 on the server. */
    private fun held(category: Int) = server.data().getAsJsonArray("tickets").map { it.asJsonObject }
        .count { it["client_id"].asInt == 1 && it["ticket_category_id"].asInt == category }

    /** Buys [count] tickets of [category] as bella, straight on the server. */
    private fun buyAsBella(category: Int, count: Int) {
        // Builds a POST to the category's buy endpoint, with another user's bearer token and the
        // count as a form field.
        val request = okhttp3.Request.Builder().url(server.baseUrl + "ticket_category/$category/buy")
            .header("Authorization", "Bearer " + server.tokenFor("bella@example.com"))
            .post(okhttp3.FormBody.Builder().add("count", count.toString()).build()).build()
        // use closes the response; a non-200 reply fails the test before the app is touched.
        okhttp3.OkHttpClient().newCall(request).execute().use { assertEquals(200, it.code()) }
    }

    private fun swipeDown(rv: RecyclerView) {
        val t = SystemClock.uptimeMillis()
        // The gesture runs from y 300 to 900 at a fixed x of 200, a 600-pixel downward drag.
        for ((i, pair) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 400f,
                MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f).withIndex())
            // Event times step 50 ms apart: t, t+50, t+100, t+150.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50L, pair.first, 200f, pair.second, 0))
        // Idling the main looper for a second lets the dismiss animation and its callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun myTicketsAndTheirQrCodes() {
        val main = wallet(this, R.id.menu_wallet_tickets)
        val rv = main.findViewById<RecyclerView>(R.id.wallet_tickets_rv)
        // Four rows: the Upcoming header, one upcoming ticket, the Past header and one past
        // ticket.
        assertTrue(AppRun.waitFor { rv.childCount == 4 })
        assertEquals("Upcoming", AppRun.texts(rows(rv)[0]).single())
        assertTrue(AppRun.texts(rows(rv)[1]).containsAll(listOf("Friday Techno Night", "Early bird", "2\ntickets", "Admission: 160")))
        assertEquals("Past", AppRun.texts(rows(rv)[2]).single())
        assertTrue(AppRun.texts(rows(rv)[3]).containsAll(listOf("Last Week Party", "1\nticket")))
        // The QR button is disabled for the past ticket.
        assertFalse(rows(rv)[3].findViewById<View>(R.id.item_ticket_btn_show_qr).isEnabled)

        row(rv, "Friday Techno Night").findViewById<View>(R.id.item_ticket_btn_show_qr).performClick()
        val qr = AppRun.follow(main)
        assertTrue(qr is QrDetailsActivity)
        assertTrue(AppRun.waitFor { codes(qr).size == 2 })
        // Both codes are drawn at the same bitmap width, 312 pixels.
        assertEquals(listOf(312, 312), codes(qr))
        assertEquals(listOf("Friday Techno Night", "Early bird"), AppRun.texts(rows(qr.findViewById(R.id.qr_details_rv))[0]).take(2))

        swipeDown(qr.findViewById(R.id.qr_details_rv))
        assertTrue(AppRun.waitFor { qr.isFinishing })
    }

    @Test
    fun getFreeTicketsShowTheirQrAndTheWalletListsThem() {
        val main = wallet(this, R.id.menu_wallet_tickets)
        val screen = categories(main)
        val guests = card(screen, "Guest list")
        // The count starts at 1, so one plus makes it 2.
        guests.findViewById<View>(R.id.ticket_category_tv_plus).performClick()
        assertTrue(AppRun.waitFor { count(guests).startsWith("2") })
        guests.findViewById<View>(R.id.ticket_category_btn_apply).performClick()

        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialogTicketBoughtBtnShowQr) != null })
        // Both tickets are on the server by the time the success dialog shows.
        assertEquals(2, held(5))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.dialogTicketBoughtTvDescription).text.contains("50"))
        dialog.findViewById<View>(R.id.dialogTicketBoughtBtnShowQr).performClick()
        val qr = AppRun.follow(screen)
        // The QR screen opens for the category just bought, 5.
        assertEquals(5, qr.intent.getIntExtra("id", 0))
        assertTrue(AppRun.waitFor { codes(qr).size == 2 })

        // The wallet's ticket list got the new category from the bus.
        val rv = main.findViewById<RecyclerView>(R.id.wallet_tickets_rv)
        // The wallet list gains the new row with no reload by the test.
        assertTrue(AppRun.waitFor { rows(rv).any { "Guest list" in AppRun.texts(it) } })
        assertTrue(AppRun.texts(row(rv, "Guest list")).contains("2\ntickets"))
        // The assert message prints the row's texts, so a failure shows what the row held.
        assertTrue(AppRun.texts(row(rv, "Guest list")).toString(), AppRun.texts(row(rv, "Guest list")).any { it.endsWith(" at Velvet Room") })
    }

    @Test
    fun searchMyTickets() {
        val main = wallet(this, R.id.menu_wallet_tickets)
        val search = WalletScreens.menu(main, R.id.menu_wallet_tickets_search)
        val rv = search.findViewById<RecyclerView>(R.id.wallet_tickets_search_rv)
        val query = search.findViewById<EditText>(R.id.wallet_tickets_search_edt)
        query.setText("techno")
        // One ticket row matches techno.
        assertTrue(AppRun.waitFor { rv.childCount == 1 })
        assertTrue(AppRun.texts(rv.getChildAt(0)).containsAll(listOf("Friday Techno Night", "Early bird")))
        // Tapping a result opens its QR screen directly, with id 1.
        rv.getChildAt(0).performClick()
        val qr = AppRun.follow(search)
        assertEquals(1, qr.intent.getIntExtra("id", 0))
        assertTrue(AppRun.waitFor { codes(qr).size == 2 })

        query.setText("zzz")
        // A query with no match shows the empty placeholder.
        assertTrue(AppRun.waitFor { search.findViewById<View>(R.id.wallet_tickets_search_tv_placeholder).isShown })
    }

    @Test
    fun ticketCountStaysWithinOneAndWhatRemains() {
        server
        // Another account buys first, so the app sees the reduced stock when it loads.
        buyAsBella(5, 18) // two Guest list tickets remain
        AppRun.signIn()
        val screen = categories(AppRun.launch())
        val guests = card(screen, "Guest list")
        // Minus at 1 keeps 1: the count never goes below one ticket.
        guests.findViewById<View>(R.id.ticket_category_tv_minus).performClick()
        AppRun.settle()
        assertTrue(count(guests), count(guests).startsWith("1"))
        // Three pluses from 1 stop at 2, since only two tickets remain.
        repeat(3) { guests.findViewById<View>(R.id.ticket_category_tv_plus).performClick() }
        AppRun.settle()
        assertTrue(count(guests), count(guests).startsWith("2"))
        guests.findViewById<View>(R.id.ticket_category_btn_apply).performClick()
        assertTrue(AppRun.waitFor { held(5) == 2 })
    }

    @Test
    fun soldOutEventAlertsAndCloses() {
        server
        AppRun.signIn()
        val main = AppRun.launch() // on Discover, where event 1 still offers its tickets
        // Stock is bought out after launch, while Discover still shows event 1 as having tickets.
        buyAsBella(1, 47)
        buyAsBella(2, 10)
        buyAsBella(5, 20)
        // The categories screen opens anyway, then alerts that none are left.
        val screen = getPass(main)
        assertTrue(screen is TicketsCategoriesActivity)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(AppRun.texts(alert.window!!.decorView).contains(screen.getString(R.string.text_no_tickets_available)))
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the alert closes the screen.
        assertTrue(AppRun.waitFor { screen.isFinishing })
    }

    @Test
    fun offlineQrScreenShowsRetryThenTheCodes() {
        val main = wallet(this, R.id.menu_wallet_tickets)
        val rv = main.findViewById<RecyclerView>(R.id.wallet_tickets_rv)
        assertTrue(AppRun.waitFor { rv.childCount == 4 })
        // The list is loaded before the shutdown, so only the QR screen's own request fails.
        server.shutdown()
        row(rv, "Friday Techno Night").findViewById<View>(R.id.item_ticket_btn_show_qr).performClick()
        val qr = AppRun.follow(main)
        val offline = qr.findViewById<View>(R.id.qr_details_placeholder_no_internet)
        assertTrue(AppRun.waitFor { offline.isShown })

        // A new server is started for a new owner, and the user is signed in again before retry;
        // the lazy server property still points at the stopped one.
        AppRun.server(Any()) // the server is back
        AppRun.signIn()
        qr.findViewById<View>(R.id.placeholder_no_internet_btn_retry).performClick()
        assertTrue(AppRun.waitFor { codes(qr).size == 2 })
        // After a successful retry the no-internet placeholder is hidden.
        assertFalse(offline.isShown)
    }
}
