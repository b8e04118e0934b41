/*
 * Robolectric tests for reporting a feed card. openReport signs in, opens the first tab, taps the
 * first visible "more" button in the feed list, picks Report in the dialog, and builds
 * ReportActivity from the intent the main screen started for a result. Each test then drives that
 * report screen and checks the server's abuses array. The request comes back with the screen, so a
 * test can hand the report's result to the main screen itself and watch the feed change.
 */
package com.symeren.android.report

import android.app.Activity
import android.support.design.widget.TextInputLayout
import android.view.View
import android.view.ViewGroup
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.stubs.server.StandInServer
import com.symeren.android.ui.report.ReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/** Report a feed card from its "more" sheet. */
@RunWith(RobolectricTestRunner::class)
class ReportTest {

    /**
     * Both are set by openReport, so each test has to call it before using them.
     */
    private lateinit var server: StandInServer
    private lateinit var main: Activity

    /**
     * Lists root and every view below it depth first, each parent before its children.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /**
     * Keeps shown views with an id whose resource entry name contains "more"; the NO_ID check
     * comes first because getResourceEntryName throws for an id with no resource.
     */
    private fun moreButtons() = views(main.findViewById(R.id.feed_rv)).filter {
        it.id != View.NO_ID && it.isShown && main.resources.getResourceEntryName(it.id).contains("more")
    }

    /** Signed in, the Feed tab, a card's "more", Report: the report screen started for a result. */
    private fun openReport(): Pair<ShadowActivity.IntentForResult, Activity> {
        server = AppRun.server(this)
        AppRun.signIn()
        main = AppRun.launch()
        (main.findViewById<ViewGroup>(R.id.main_tablayout).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // After the tab strip's first tab view is clicked, waits until the feed has bound cards
        // with a visible "more" button.
        AppRun.waitFor { moreButtons().isNotEmpty() }
        moreButtons().first().performClick()
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_action_tv_report).performClick()
        // peek leaves the request queued, so the next line can still take it with
        // nextStartedActivityForResult.
        AppRun.waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ReportActivity::class.java.name, request.intent.component!!.className)
        // Robolectric does not start the requested screen by itself, so it is built here from the
        // same intent and its extras.
        return request to Robolectric.buildActivity(ReportActivity::class.java, request.intent).setup().get()
    }

    @Test
    fun reportsCardAndFeedDropsIt() {
        val (request, report) = openReport()
        // The reported card's id as the main screen put it in the intent; 0 if absent, which the
        // resource_id check would then catch.
        val id = request.intent.getIntExtra("id", 0)
        // Snapshot of the feed's texts, compared after the result comes back to show that the
        // reported card left the list.
        val textsBefore = AppRun.texts(main.findViewById<View>(R.id.feed_rv))
        report.findViewById<TextInputLayout>(R.id.write_report_til_report).editText!!.setText("Offensive picture")
        report.findViewById<View>(R.id.write_report_tv_send).performClick()
        AppRun.waitFor { report.isFinishing }
        // last() takes the newest abuse, the one this report created.
        val abuse = server.data().getAsJsonArray("abuses").map { it.asJsonObject }.last()
        assertEquals("Offensive picture", abuse["text"].asString)
        assertEquals(id, abuse["resource_id"].asInt)
        assertEquals(Activity.RESULT_OK, shadowOf(report).resultCode)
        // Hands the report's result code and data to the main screen, as the system would when the
        // report closes.
        shadowOf(main).receiveResult(request.intent, shadowOf(report).resultCode, shadowOf(report).resultIntent)
        assertTrue(AppRun.waitFor { AppRun.texts(main.findViewById<View>(R.id.feed_rv)) != textsBefore })
    }

    @Test
    fun emptyReportShowsFieldError() {
        val (_, report) = openReport()
        report.findViewById<View>(R.id.write_report_tv_send).performClick()
        // settle runs pending work so the validation error is in place before the checks.
        AppRun.settle()
        val field = report.findViewById<TextInputLayout>(R.id.write_report_til_report)
        assertTrue(!field.error.isNullOrEmpty())
        assertFalse(report.isFinishing)
        // An empty report must not reach the server at all.
        assertEquals(0, server.data().getAsJsonArray("abuses").size())
    }
}
