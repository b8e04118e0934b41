package com.symeren.android.explore

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.explore.filter.places.PlacesFilterActivity
import com.symeren.android.ui.tags.preferences.UserTagsActivity
import com.symeren.android.util.getStringPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The three filter screens, started from the Explore toolbar, and the list reload on their result. */
@RunWith(RobolectricTestRunner::class)
class ExploreFilterTest {

    private fun names(rv: RecyclerView, nameId: Int): List<String> {
        val names = mutableListOf<String>()
        for (i in 0 until rv.adapter!!.itemCount) {
            rv.scrollToPosition(i)
            AppRun.waitFor(2000) { rv.findViewHolderForAdapterPosition(i) != null }
            names += rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(nameId).text.toString()
        }
        return names
    }

    private fun placeNames(rv: RecyclerView) = names(rv, R.id.item_recommended_places_tv_title)

    /** Explore places, loaded, and its filter screen opened from the toolbar's filter icon. */
    private fun openPlacesFilter(): Triple<Activity, RecyclerView, Activity> {
        val main = openExplore(this)
        val rv = main.findViewById<RecyclerView>(R.id.explore_places_rv)
        AppRun.waitFor { rv.adapter?.itemCount == 5 }
        toolbarIcon(main, R.id.main_toolbar).performClick()
        val filter = AppRun.follow(main)
        assertTrue(filter is PlacesFilterActivity)
        AppRun.waitFor { (filter.findViewById<RecyclerView>(R.id.filter_rv_place_type).adapter?.itemCount ?: 0) > 0 }
        return Triple(main, rv, filter)
    }

    private fun chip(filter: Activity, listId: Int, text: String) = row(filter.findViewById(listId), text).let {
        it.findViewById<View>(if (listId == R.id.filter_rv_price) R.id.item_filter_price_tv else R.id.item_filter_place_type_tv)
    }

    @Test
    fun placesFilterReloadsListAndStaysSignedIn() {
        val (main, rv, filter) = openPlacesFilter()
        assertTrue(AppRun.texts(filter).containsAll(listOf("CLUB", "BAR", "LOUNGE", "KARAOKE", "$", "$$$$", "Open now", "My preferences")))
        chip(filter, R.id.filter_rv_place_type, "BAR").performClick()
        chip(filter, R.id.filter_rv_price, "$$$").performClick()
        filter.findViewById<View>(R.id.filter_btn_apply).performClick()
        assertTrue(filter.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        returnResult(filter, main)
        assertTrue(AppRun.waitFor { rv.adapter?.itemCount == 1 })
        assertEquals(listOf("Skyline Terrace"), placeNames(rv))
        // request 202 goes to MainActivity.logout(), which only reloads the list: still signed in
        assertFalse(main.isFinishing)
        assertNull(shadowOf(main).nextStartedActivity)
        assertNotNull(AppRun.app.getStringPref(R.string.token_key))

        toolbarIcon(main, R.id.main_toolbar).performClick()
        val again = AppRun.follow(main)
        AppRun.waitFor { (again.findViewById<RecyclerView>(R.id.filter_rv_place_type).adapter?.itemCount ?: 0) > 0 }
        assertTrue(chip(again, R.id.filter_rv_place_type, "BAR").isSelected)
        assertTrue(chip(again, R.id.filter_rv_price, "$$$").isSelected)
        assertFalse(chip(again, R.id.filter_rv_place_type, "CLUB").isSelected)
    }

    @Test
    fun myPreferencesWithNewTagsReorders() {
        val (main, rv, filter) = openPlacesFilter()
        assertEquals("Velvet Room", placeNames(rv).first())
        val tagsRow = filter.findViewById<View>(R.id.filter_fl_tags)
        assertEquals(View.GONE, tagsRow.visibility)
        filter.findViewById<View>(R.id.filter_fl_my_pref).performClick()
        assertTrue(filter.findViewById<CompoundButton>(R.id.filter_switch_my_pref).isChecked)
        assertTrue(AppRun.waitFor { tagsRow.visibility == View.VISIBLE })
        tagsRow.performClick()
        val tags = AppRun.follow(filter)
        assertTrue(tags is UserTagsActivity)
        val list = tags.findViewById<RecyclerView>(R.id.personalization_rv_tags)
        AppRun.waitFor { AppRun.texts(tags).contains("Karaoke") }
        val tag = { name: String -> (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == name } }
        tag("Karaoke").performClick()
        tag("Hip-hop").performClick()
        tags.findViewById<View>(R.id.user_tags_tv_done).performClick()
        assertTrue(AppRun.waitFor { tags.isFinishing })
        filter.findViewById<View>(R.id.filter_btn_apply).performClick()
        returnResult(filter, main)
        assertTrue(AppRun.waitFor { placeNames(rv).first() == "Neon Karaoke" })
        assertEquals(5, rv.adapter!!.itemCount)
    }

    @Test
    fun backAndResetSaveNothing() {
        val (main, rv, filter) = openPlacesFilter()
        chip(filter, R.id.filter_rv_place_type, "BAR").performClick()
        filter.findViewById<View>(R.id.filter_fl_open_now).performClick()
        assertTrue(filter.findViewById<CompoundButton>(R.id.filter_switch_open_now).isChecked)
        filter.findViewById<View>(R.id.filter_toolbar_tv_reset).performClick()
        assertFalse(chip(filter, R.id.filter_rv_place_type, "BAR").isSelected)
        assertFalse(filter.findViewById<CompoundButton>(R.id.filter_switch_open_now).isChecked)
        chip(filter, R.id.filter_rv_place_type, "BAR").performClick()
        toolbarIcon(filter, R.id.filter_toolbar).performClick()
        assertTrue(filter.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).resultCode)
        returnResult(filter, main)
        AppRun.waitFor(1000) { false }
        assertEquals(5, rv.adapter!!.itemCount)

        toolbarIcon(main, R.id.main_toolbar).performClick()
        val again = AppRun.follow(main)
        AppRun.waitFor { (again.findViewById<RecyclerView>(R.id.filter_rv_place_type).adapter?.itemCount ?: 0) > 0 }
        assertFalse(chip(again, R.id.filter_rv_place_type, "BAR").isSelected)
    }

    @Test
    fun noMatchOffersAdjustFilters() {
        val (main, rv, filter) = openPlacesFilter()
        chip(filter, R.id.filter_rv_place_type, "KARAOKE").performClick()
        chip(filter, R.id.filter_rv_price, "$$$$").performClick()
        filter.findViewById<View>(R.id.filter_btn_apply).performClick()
        returnResult(filter, main)
        assertTrue(AppRun.waitFor { rv.adapter?.itemCount == 0 })
        val empty = main.findViewById<View>(R.id.explore_places_placeholder_empty_results)
        assertTrue(empty.isShown)
        assertTrue(AppRun.texts(empty).contains("No places match your filters"))
        empty.findViewById<View>(R.id.placeholder_empty_explore_btn_adjust_filters).performClick()
        val next = shadowOf(main).nextStartedActivityForResult
        assertEquals(PlacesFilterActivity::class.java.name, next.intent.component!!.className)
        assertEquals(202, next.requestCode)
    }

    @Test
    fun filterSettingsOfflineShowsRetry() {
        val main = openExplore(this)
        AppRun.server(this).shutdown()
        toolbarIcon(main, R.id.main_toolbar).performClick()
        val filter = AppRun.follow(main)
        val offline = filter.findViewById<View>(R.id.filter_placeholder_no_internet)
        assertTrue(AppRun.waitFor { offline.visibility == View.VISIBLE })
        assertFalse(filter.findViewById<View>(R.id.filter_btn_apply).isEnabled)
    }

    @Test
    fun eventsOpenNowAndReset() {
        val main = openExplore(this, R.id.menu_explore_events)
        val rv = main.findViewById<RecyclerView>(R.id.explore_events_rv)
        AppRun.waitFor { rv.adapter?.itemCount == 3 }
        toolbarIcon(main, R.id.main_toolbar).performClick()
        var filter = AppRun.follow(main)
        val openNow = { filter.findViewById<CompoundButton>(R.id.events_filter_switch_open_now) }
        assertFalse(openNow().isChecked)
        openNow().performClick()
        filter.findViewById<View>(R.id.events_filter_btn_apply).performClick()
        returnResult(filter, main)
        assertTrue(AppRun.waitFor { rv.adapter?.itemCount == 1 })
        assertEquals(listOf("Jazz Evening"), names(rv, R.id.item_feed_event_tv_event_name))

        toolbarIcon(main, R.id.main_toolbar).performClick()
        filter = AppRun.follow(main)
        assertTrue(openNow().isChecked)
        filter.findViewById<View>(R.id.events_filter_toolbar_tv_reset).performClick()
        assertFalse(openNow().isChecked)
        filter.findViewById<View>(R.id.events_filter_btn_apply).performClick()
        returnResult(filter, main)
        assertTrue(AppRun.waitFor { rv.adapter?.itemCount == 3 })
    }

    @Test
    fun offersOpenNow() {
        val main = openExplore(this, R.id.menu_explore_offers)
        val rv = main.findViewById<RecyclerView>(R.id.explore_offers_rv)
        AppRun.waitFor { rv.adapter?.itemCount == 4 }
        toolbarIcon(main, R.id.main_toolbar).performClick()
        val filter = AppRun.follow(main)
        filter.findViewById<View>(R.id.offers_filter_switch_open_now).performClick()
        filter.findViewById<View>(R.id.offers_filter_btn_apply).performClick()
        returnResult(filter, main)
        assertTrue(AppRun.waitFor { rv.adapter?.itemCount == 3 })
        assertFalse(names(rv, R.id.item_wallet_offer_event_tv_event_name).contains("Karaoke hour"))
        assertTrue(main is MainActivity && !main.isFinishing)
    }
}
