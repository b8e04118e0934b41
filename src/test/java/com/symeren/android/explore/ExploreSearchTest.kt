/*
 * Exercises the search screen opened from each Explore sub-tab's toolbar item. The sub-tab chosen
 * decides which ViewPager page is current and which hint the query field shows. One query field
 * filters all four result lists at once: places, events, offers and people. Tests type into the
 * field and wait on adapter counts, then check placeholders, paging, or the intent from a clicked
 * result.
 */
package com.symeren.android.explore

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.explore.search.ExploreSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Search from the Explore toolbar, one tab per list. */
@RunWith(RobolectricTestRunner::class)
class ExploreSearchTest {

    /**
     * The search item is awaited in the toolbar menu before being triggered;
     * performIdentifierAction runs it as a tap would.
     */
    private fun openSearch(subTab: Int, item: Int): Activity {
        val main = openExplore(this, subTab)
        val menu = main.findViewById<Toolbar>(R.id.main_toolbar).menu
        assertTrue(AppRun.waitFor { menu.findItem(item) != null })
        menu.performIdentifierAction(item, 0)
        val search = AppRun.follow(main)
        assertTrue(search is ExploreSearchActivity)
        return search
    }

    /**
     * Gives -1 when the list has no adapter, so a list that never got one cannot satisfy a wait
     * for 0.
     */
    private fun count(search: Activity, id: Int) = search.findViewById<RecyclerView>(id).adapter?.itemCount ?: -1

    @Test
    fun searchPlacesAndOpenOne() {
        val search = openSearch(R.id.menu_explore_places, R.id.menu_explore_places_search)
        val query = search.findViewById<EditText>(R.id.search_edt_query)
        // Pages follow the sub-tabs: places 0, events 1, offers 2, people 3.
        assertEquals(0, search.findViewById<ViewPager>(R.id.search_vp).currentItem)
        assertEquals("Search places", query.hint.toString())
        // Before any typing, the places tab lists all 5 places.
        assertTrue(AppRun.waitFor { count(search, R.id.search_places_rv) == 5 })
        // The one query narrows every tab. Here "velvet" gives 1 place, 2 events and 0 people.
        query.setText("velvet")
        assertTrue(AppRun.waitFor { count(search, R.id.search_places_rv) == 1 })
        assertTrue(AppRun.waitFor { count(search, R.id.search_events_rv) == 2 })
        assertTrue(AppRun.waitFor { count(search, R.id.search_people_rv) == 0 })
        row(search.findViewById(R.id.search_places_rv), "Velvet Room").performClick()
        val details = shadowOf(search).nextStartedActivity
        assertEquals(PlaceDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(1, details.getIntExtra("placeId", 0))
    }

    @Test
    fun nothingFoundShowsPlaceholders() {
        val search = openSearch(R.id.menu_explore_events, R.id.menu_explore_events_search)
        assertEquals(1, search.findViewById<ViewPager>(R.id.search_vp).currentItem)
        assertEquals("Search events", search.findViewById<EditText>(R.id.search_edt_query).hint.toString())
        // A query padded with spaces; all four lists must still reach 0.
        search.findViewById<EditText>(R.id.search_edt_query).setText("  zzz ")
        assertTrue(AppRun.waitFor { listOf(R.id.search_places_rv, R.id.search_events_rv, R.id.search_offers_rv, R.id.search_people_rv).all { count(search, it) == 0 } })
        for (id in listOf(R.id.search_places_tv_placeholder, R.id.search_events_tv_placeholder, R.id.search_offers_tv_placeholder, R.id.search_people_tv_placeholder))
            assertEquals(View.VISIBLE, search.findViewById<View>(id).visibility)
        // Exactly four, one "Nothing was found" per tab.
        assertEquals(4, AppRun.texts(search).count { it == "Nothing was found" })
    }

    @Test
    fun peopleResultsArePaged() {
        val search = openSearch(R.id.menu_explore_people, R.id.menu_explore_people_search)
        assertEquals(3, search.findViewById<ViewPager>(R.id.search_vp).currentItem)
        val people = search.findViewById<RecyclerView>(R.id.search_people_rv)
        // The first load gives at least ten people. row() then scrolls down to Lena Qin, loading
        // the next page, after which the total is exactly 11.
        assertTrue(AppRun.waitFor { count(search, R.id.search_people_rv) >= 10 })
        row(people, "Lena Qin")
        assertEquals(11, count(search, R.id.search_people_rv))
    }

    @Test
    fun offlineWithNoRowsShowsRetry() {
        val search = openSearch(R.id.menu_explore_offers, R.id.menu_explore_offers_search)
        assertEquals(2, search.findViewById<ViewPager>(R.id.search_vp).currentItem)
        val query = search.findViewById<EditText>(R.id.search_edt_query)
        query.setText("zzz")
        // With the server up, "zzz" yields an empty list first, so the screen is in its
        // nothing-found state.
        assertTrue(AppRun.waitFor { count(search, R.id.search_offers_rv) == 0 })
        AppRun.server(this).shutdown()
        // The new query is sent after the shutdown, so this search fails.
        query.setText("zzzz")
        val offline = search.findViewById<View>(R.id.search_offers_placeholder_no_internet)
        assertTrue(AppRun.waitFor { offline.visibility == View.VISIBLE })
        // The offline placeholder replaces the nothing-found text instead of showing beside it.
        assertEquals(View.GONE, search.findViewById<View>(R.id.search_offers_tv_placeholder).visibility)
    }
}
