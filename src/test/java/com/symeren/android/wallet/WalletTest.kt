/*
 * Robolectric tests that drive the wallet screens through the WalletScreens helpers, against users
 * whose wallets the test server seeds. Each test first calls wallet(this, …), which starts the
 * server for this test, signs a user in and opens a Wallet sub-tab. It then waits on a list's rows
 * and checks names, search narrowing, the bonus details screen and the QR dialog's title. Rows are
 * counted through RecyclerView.childCount, which only holds laid-out rows, so the tall screen
 * qualifier lets every row of these short lists be laid out and counted.
 */
package com.symeren.android.wallet

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.wallet.bonuses.details.BonusDetailsActivity
import com.symeren.android.wallet.WalletScreens.menu
import com.symeren.android.wallet.WalletScreens.qrDialogTitle
import com.symeren.android.wallet.WalletScreens.row
import com.symeren.android.wallet.WalletScreens.rowTexts
import com.symeren.android.wallet.WalletScreens.wallet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Wallet offers and their QR, offer search, bonuses and their QR, a bonus's history, bonus search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class WalletTest {

    /**
     * Returns the text of the view with this id in each laid-out row. Rows without that view, such
     * as section or tally headers, are dropped, so only item rows are counted.
     */
    private fun names(rv: RecyclerView, id: Int) =
        WalletScreens.rows(rv).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    @Test
    fun offersActiveAndArchivedWithTheirQr() {
        // bella holds two active offers (bought 1 and 4 days ago) and the closed "Karaoke hour".
        val main = wallet(this, R.id.menu_wallet_offers, "bella@example.com")
        val rv = main.findViewById<RecyclerView>(R.id.wallet_offers_rv)
        // Five rows are the two section headers plus the three offers.
        assertTrue(AppRun.waitFor { rv.childCount >= 5 })
        // Each row maps to its header text if it has one, and otherwise to its event name, so the
        // list checks both the order of the sections and the order of the items.
        assertEquals(listOf("Active", "Two cocktails for one", "20% off bottles", "Archived", "Karaoke hour"),
            WalletScreens.rows(rv).map { AppRun.texts(it).let { t -> t.firstOrNull { n -> n in listOf("Active", "Archived") } }
                ?: it.findViewById<TextView>(R.id.item_wallet_offer_event_tv_event_name).text.toString() })
        // An archived offer's QR button is disabled.
        assertFalse(row(rv, "Karaoke hour").findViewById<View>(R.id.item_wallet_offer_btn_get_qr_code).isEnabled)

        row(rv, "20% off bottles").findViewById<View>(R.id.item_wallet_offer_btn_get_qr_code).performClick()
        assertTrue(AppRun.waitFor { qrDialogTitle() != null })
        // For an offer, the dialog title is the formatted string filled with the offer's name.
        assertEquals(main.getString(R.string.text_format_qr_dialog_title, "20% off bottles"), qrDialogTitle())
    }

    @Test
    fun searchMyOffersPagedThenNarrowed() {
        val main = wallet(this, R.id.menu_wallet_offers, "bella@example.com")
        // With a page size of 2, the three offers take two pages, so the count of 3 below is only
        // reached once the second page has been loaded.
        AppRun.server(this).setPageSize(2)
        val search = menu(main, R.id.menu_wallet_offers_search)
        val rv = search.findViewById<RecyclerView>(R.id.wallet_offers_search_rv)
        // The empty query lists all three, in two pages.
        assertTrue(AppRun.waitFor { rv.childCount == 3 })

        search.findViewById<EditText>(R.id.wallet_offers_search_edt).setText("bottles")
        assertTrue(AppRun.waitFor { rv.childCount == 1 })
        assertTrue(rowTexts(rv).single().contains("20% off bottles"))
        WalletScreens.rows(rv).single().performClick()
        assertTrue(AppRun.waitFor { qrDialogTitle() != null })
        // A search result opens the QR dialog titled with the place's name, "Velvet Room", and not
        // with the offer's name as the offers list does.
        assertEquals(main.getString(R.string.text_format_qr_dialog_title, "Velvet Room"), qrDialogTitle())

        search.findViewById<EditText>(R.id.wallet_offers_search_edt).setText("zzz")
        // A query that matches nothing shows the placeholder.
        assertTrue(AppRun.waitFor { search.findViewById<View>(R.id.wallet_offers_search_tv_placeholder).isShown })
    }

    @Test
    fun bonusesWithTheirQr() {
        val main = wallet(this, R.id.menu_wallet_bonuses)
        val rv = main.findViewById<RecyclerView>(R.id.wallet_bonuses_rv)
        assertTrue(AppRun.waitFor { rv.childCount == 2 })
        // The order is checked as well as the names.
        assertEquals(listOf("Velvet Room", "Skyline Terrace"), names(rv, R.id.item_bonus_tv_place_name))
        assertEquals("120", row(rv, "Velvet Room").findViewById<TextView>(R.id.item_bonus_tv_bonuses).text.toString())

        row(rv, "Skyline Terrace").findViewById<View>(R.id.item_bonus_btn_get_qr).performClick()
        assertTrue(AppRun.waitFor { qrDialogTitle() != null })
        assertEquals(main.getString(R.string.text_format_qr_dialog_title, "Skyline Terrace"), qrDialogTitle())
    }

    @Test
    fun bonusDetailsAndPagedHistory() {
        val main = wallet(this, R.id.menu_wallet_bonuses)
        val server = AppRun.server(this)
        server.setPageSize(2)
        // Adds 50 bonuses at Velvet Room to the 120 seen in bonusesWithTheirQr, which is where the
        // 170 checked below comes from.
        assertTrue(server.checkIn(1)) // a third transaction at Velvet Room: 50 bonuses
        val rv = main.findViewById<RecyclerView>(R.id.wallet_bonuses_rv)
        AppRun.waitFor { rv.childCount == 2 }
        row(rv, "Velvet Room").performClick()
        val details = AppRun.follow(main)
        assertTrue(details is BonusDetailsActivity)
        val history = details.findViewById<RecyclerView>(R.id.bonus_details_rv)
        // Three transactions in two pages, under the tally header.
        assertTrue(AppRun.waitFor { names(history, R.id.item_bonus_details_body_tv_title).size == 3 })
        assertEquals("Velvet Room", details.findViewById<TextView>(R.id.bonus_details_toolbar_tv_title).text.toString())
        assertEquals(listOf("Check-in: Friday Techno Night", "Check-in: Last Week Party", "Check-in: Monthly Party"),
            names(history, R.id.item_bonus_details_body_tv_title))
        // The first row is the tally header, and it must show 170 (120 + 50). The row's texts are
        // the failure message.
        assertTrue(AppRun.texts(WalletScreens.rows(history)[0]).toString(), AppRun.texts(WalletScreens.rows(history)[0]).contains("170"))

        details.findViewById<View>(R.id.bonus_details_toolbar_tv_show_qr).performClick()
        assertTrue(AppRun.waitFor { qrDialogTitle() != null })
        assertEquals(main.getString(R.string.text_format_qr_dialog_title, "Velvet Room"), qrDialogTitle())
    }

    @Test
    fun searchMyBonusesFiltersLocally() {
        val main = wallet(this, R.id.menu_wallet_bonuses)
        val search = menu(main, R.id.menu_wallet_bonuses_search)
        val rv = search.findViewById<RecyclerView>(R.id.wallet_bonuses_search_rv)
        val query = search.findViewById<EditText>(R.id.wallet_bonuses_search_edt_query)
        assertTrue(AppRun.waitFor { rv.childCount == 2 })

        query.setText("SKY")
        // "SKY" matches "Skyline Terrace", so the filter has to ignore case.
        assertTrue(AppRun.waitFor { names(rv, R.id.item_bonus_tv_place_name) == listOf("Skyline Terrace") })
        rv.getChildAt(0).performClick()
        val details = AppRun.follow(search)
        // The details screen is started for Skyline Terrace's place id, 4.
        assertEquals(4, details.intent.getIntExtra("placeId", 0))

        query.setText("zzz")
        assertTrue(AppRun.waitFor { search.findViewById<View>(R.id.wallet_bonuses_search_tv_placeholder).isShown })
        // Beyond the placeholder, no rows are left.
        assertEquals(0, rv.childCount)
    }

    @Test
    fun emptyWalletShowsEachPlaceholder() {
        // dana has no bonuses, offers or tickets.
        val main = wallet(this, R.id.menu_wallet_bonuses, "dana@example.com")
        assertTrue(AppRun.waitFor { main.findViewById<View>(R.id.wallet_bonuses_placeholder_empty_bonuses).isShown })
        for ((item, placeholder) in listOf(R.id.menu_wallet_offers to R.id.wallet_offers_placeholder_empty_offers,
                R.id.menu_wallet_tickets to R.id.wallet_tickets_placeholder_empty_tickets)) {
            WalletScreens.subTab(main, item)
            // Each sub-tab, opened through the toolbar popup, must show its own empty placeholder.
            assertTrue(AppRun.waitFor { main.findViewById<View>(placeholder).isShown })
        }
    }
}
