/*
 * Exercises the offer details screen under Robolectric, opened from Discover's Offers or from a
 * shared link. Tests first wait for the name field to show the offer's name. They then click views
 * and check screen texts, started intents, dialogs, toasts, or the server's "likes" and
 * "purchases" tables. Share and report sit in a sheet behind the toolbar's more icon, which
 * sheet() opens anew on each call. The lazy server property is created on first read, and shutting
 * it down drives the offline placeholder and the like rollback.
 */
package com.symeren.android.event

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.place.PlaceScreens
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.util.putPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** View an offer, get it or show its QR, like, comment, share, report it; opened from Discover's Offers. */
@RunWith(RobolectricTestRunner::class)
class OfferDetailsTest {

    /**
     * Lazy, so AppRun.server(this) runs only when first read; a test reads it early when the
     * server must exist before signing in.
     */
    private val server by lazy { AppRun.server(this) }

    /**
     * The found view is dereferenced directly, so a missing id throws NullPointerException instead
     * of failing an assertion.
     */
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun openOffer(name: String = "Free entry before 23:00"): OfferDetailsActivity {
        val offer = EventScreens.open(this, "Offers", name) as OfferDetailsActivity
        // Wrapped in assertTrue, so an offer that never shows this name fails here, before any
        // click.
        assertTrue(AppRun.waitFor { text(offer, R.id.offer_details_tv_name) == name })
        return offer
    }

    /**
     * The parameter is the offer id. True when "likes" holds a row for client_id 1, resource_type
     * "offer" and that resource_id.
     */
    private fun likes(offer: Int) = PlaceScreens.data(server, "likes")
            .any { it["client_id"].asInt == 1 && it["resource_type"].asString == "offer" && it["resource_id"].asInt == offer }

    private fun sheet(offer: Activity): View {
        // Each call clicks the more icon again, so share and report each get a freshly opened
        // sheet.
        offer.findViewById<View>(R.id.offer_details_toolbar_iv_more).performClick()
        // Waits until the latest dialog contains the share item, so the sheet is known to be
        // showing before its decor view is returned.
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_action_tv_share) != null })
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Test
    fun viewTheOffer() {
        val offer = openOffer()
        // Every text on screen in order, so adding, dropping or reordering any label fails. "LIKE"
        // is the count field with no likes yet.
        assertEquals(listOf("Free entry before 23:00", "Free entry", "LIKE", "Get offer", "entry", "Show the code at the door.",
                "Friday", "21:00 - 23:00", "Tags", "TECHNO", "Velvet Room", "88 Julu Road, Shanghai", "5.0"), AppRun.texts(offer))
        offer.findViewById<View>(R.id.offer_details_rl_place).performClick()
        val place = shadowOf(offer).nextStartedActivity
        assertEquals(PlaceDetailsActivity::class.java.name, place.component!!.className)
        // The place row must open place details with id 1 under "placeId"; a missing extra reads
        // the default 0 and fails.
        assertEquals(1, place.getIntExtra("placeId", 0))
    }

    @Test
    fun noInternetShowsThePlaceholderAndRetryLoadsTheOffer() {
        val (main, card) = EventScreens.discoverCard(this, "Offers", "Free entry before 23:00")
        server.shutdown()
        card.performClick()
        val offer = AppRun.follow(main) as OfferDetailsActivity
        assertTrue(AppRun.waitFor { offer.findViewById<View>(R.id.offer_details_placeholder_no_internet).visibility == View.VISIBLE })
        // While offline the more icon stays disabled, so the share and report sheet cannot open
        // before an offer has loaded.
        assertTrue(!offer.findViewById<View>(R.id.offer_details_toolbar_iv_more).isEnabled)
        AppRun.server(Any())
        offer.findViewById<View>(R.id.placeholder_no_internet_btn_retry).performClick()
        assertTrue(AppRun.waitFor { text(offer, R.id.offer_details_tv_name) == "Free entry before 23:00" })
        // After a successful retry the placeholder must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, offer.findViewById<View>(R.id.offer_details_placeholder_no_internet).visibility)
    }

    @Test
    fun getTheOfferThenShowItsQr() {
        val offer = openOffer()
        offer.findViewById<View>(R.id.offer_details_btn_qr_code).performClick()
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_wallet_added_btn_done) != null })
        // The first click buys the offer: exactly one purchase row for client_id 1 and offer 2.
        assertEquals(1, PlaceScreens.data(server, "purchases").count { it["client_id"].asInt == 1 && it["offer_id"].asInt == 2 })
        assertTrue(AppRun.waitFor { text(offer, R.id.offer_details_btn_qr_code) == "Show QR" })
        offer.findViewById<View>(R.id.offer_details_btn_qr_code).performClick()
        assertTrue(AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_qr_iv_qr) != null })
        // The second click only shows the QR dialog. Counting offer 2 with no client filter must
        // still give 1, so no second purchase is made by anyone.
        assertEquals(1, PlaceScreens.data(server, "purchases").count { it["offer_id"].asInt == 2 })
    }

    @Test
    fun likeAndUnlikeTheOffer() {
        val offer = openOffer()
        offer.findViewById<View>(R.id.offer_details_fl_like).performClick()
        // Set at once from "LIKE" to "1", before the server row exists; the row is awaited next.
        assertEquals("1", text(offer, R.id.offer_details_tv_like_value))
        assertTrue(AppRun.waitFor { likes(2) })
        AppRun.settle()
        offer.findViewById<View>(R.id.offer_details_fl_like).performClick()
        // Unliking returns the field to "LIKE" rather than "0", and the server row must then
        // disappear.
        assertEquals("LIKE", text(offer, R.id.offer_details_tv_like_value))
        assertTrue(AppRun.waitFor { !likes(2) })
    }

    @Test
    fun aFailedLikeTurnsTheCountBack() {
        val offer = openOffer()
        server.shutdown()
        offer.findViewById<View>(R.id.offer_details_fl_like).performClick()
        // The count still shows "1" at once. The wait then expects "LIKE" again after the request
        // fails, with the like frame no longer selected.
        assertEquals("1", text(offer, R.id.offer_details_tv_like_value))
        assertTrue(AppRun.waitFor { text(offer, R.id.offer_details_tv_like_value) == "LIKE" })
        assertTrue(!offer.findViewById<View>(R.id.offer_details_fl_like).isSelected)
    }

    @Test
    fun commentShareAndReportTheOffer() {
        val offer = openOffer()
        offer.findViewById<View>(R.id.offer_details_ll_comment).performClick()
        val comments = shadowOf(offer).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, comments.component!!.className)
        assertEquals(2, comments.getIntExtra("id", 0))
        assertEquals(ResourceType.OFFER.ordinal, comments.getIntExtra("ordinal", -1))

        sheet(offer).findViewById<View>(R.id.dialog_action_tv_share).performClick()
        AppRun.settle()
        val share = shadowOf(offer).nextStartedActivity
        // When the started intent wraps the send intent in EXTRA_INTENT, the text is read from the
        // inner intent. Otherwise the elvis falls back to the started intent's own EXTRA_TEXT.
        assertEquals("https://share.example/offers/2", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT)
                ?: share.getStringExtra(Intent.EXTRA_TEXT))

        sheet(offer).findViewById<View>(R.id.dialog_action_tv_report).performClick()
        AppRun.settle()
        // Report is started for a result, so it is read with nextStartedActivityForResult, and its
        // request is reused below.
        val report = shadowOf(offer).nextStartedActivityForResult
        assertEquals(ReportActivity::class.java.name, report.intent.component!!.className)
        assertEquals(2, report.intent.getIntExtra("id", 0))
        assertEquals("offer", report.intent.getStringExtra("type"))
        // Feeds RESULT_OK with id 2 and type "offer" back to the offer screen; only then is the
        // report-sent toast expected.
        shadowOf(offer).receiveResult(report.intent, Activity.RESULT_OK, Intent().putExtra("id", 2).putExtra("type", "offer"))
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == offer.getString(R.string.text_report_was_sent) })
    }

    @Test
    fun aSharedLinkOpensTheOfferAndWithoutSignInTheWelcome() {
        // Reading the lazy property runs AppRun.server(this) before signIn.
        server
        AppRun.signIn()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("app://shared/offer?resource_id=2"))
        val offer = Robolectric.buildActivity(OfferDetailsActivity::class.java, link).setup().get()
        assertTrue(AppRun.waitFor { text(offer, R.id.offer_details_tv_name) == "Free entry before 23:00" })

        // Overwrites the token preference, then reuses the same link intent; the offer screen must
        // then start the welcome screen.
        AppRun.app.putPref(R.string.token_key, "")
        val signedOut = Robolectric.buildActivity(OfferDetailsActivity::class.java, link).setup().get()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component!!.className)
    }
}
