/*
 * Tests MainActivity's tab shell: the five pager tabs with their toolbar titles and menus, and the
 * popup on the toolbar title that swaps the Explore and Wallet sub-screens. tapTab clicks a tab
 * view and waits for the ViewPager to follow; pickSubTab opens the title popup and fires its
 * listener directly. Checks read the toolbar title, the toolbar menu ids and the visible
 * fragments. One test recreates the activity to show each popup's choice survives, and another
 * opens the activity with an extra that selects the feed tab.
 */
package com.symeren.android.ui.main

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.main.explore.events.ExploreEventsFragment
import com.symeren.android.ui.main.explore.places.ExplorePlacesFragment
import com.symeren.android.ui.main.wallet.offers.WalletOffersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** The main shell: the five tabs and the Explore / Wallet sub-tab popups. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {

    private fun tabs(main: MainActivity) = main.findViewById<TabLayout>(R.id.main_tablayout)

    private fun pager(main: MainActivity) = main.findViewById<ViewPager>(R.id.main_viewpager)

    private fun title(main: MainActivity) = main.findViewById<TextView>(R.id.main_toolbar_tv_title).text.toString()

    /**
     * The ids come back in menu order, so the comparison checks order as well as content.
     */
    private fun menuIds(main: MainActivity): List<Int> {
        val menu = main.findViewById<Toolbar>(R.id.main_toolbar).menu
        return (0 until menu.size()).map { menu.getItem(it).itemId }
    }

    /**
     * TabLayout's first child is the strip that holds one view per tab, so the child at position
     * is that tab's clickable view.
     */
    private fun tapTab(main: MainActivity, position: Int) {
        (tabs(main).getChildAt(0) as ViewGroup).getChildAt(position).performClick()
        AppRun.waitFor { pager(main).currentItem == position }
    }

    /** Taps the toolbar title and picks an item of the popup it opens. */
    private fun pickSubTab(main: MainActivity, itemId: Int) {
        // The toolbar title is the popup's anchor; tapping it opens the popup that ShadowPopupMenu
        // then reports as the latest.
        main.findViewById<TextView>(R.id.main_toolbar_tv_title).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        assertTrue(shadowOf(popup).isShowing)
        // Calls the listener directly with the chosen item, which is what a tap on that item would
        // trigger.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
        AppRun.settle()
    }

    private fun assertShown(main: MainActivity, type: Class<*>) {
        // Only visible fragments count, since each popup's other sub-fragments may still be
        // attached but hidden.
        val shown = main.fragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
        assertTrue(shown.toString(), type in shown)
    }

    @Test
    fun moveBetweenMainTabs() {
        AppRun.server(this)
        AppRun.signIn()
        val main = AppRun.launch() as MainActivity
        // A signed-in launch with no extras opens on the Discover tab.
        assertEquals(TabType.DISCOVER.ordinal, pager(main).currentItem)
        assertEquals(main.getString(R.string.text_discover), title(main))

        // Both lists are indexed by TabType ordinal, so each entry must sit at its tab's ordinal;
        // the entry at Discover's ordinal has its title and an empty menu.
        val expected = listOf(R.string.text_all, R.string.text_places, R.string.text_discover, R.string.text_bonuses,
                R.string.text_profile)
        val menus = listOf(listOf(R.id.menu_feed_invites_counter, R.id.menu_feed_bell),
                listOf(R.id.menu_explore_places_map, R.id.menu_explore_places_search), listOf(),
                listOf(R.id.menu_wallet_bonuses_search), listOf(R.id.menu_profile_edit))
        // Ending on DISCOVER returns the pager to where it started.
        for (tab in listOf(TabType.FEED, TabType.EXPLORE, TabType.WALLET, TabType.PROFILE, TabType.DISCOVER)) {
            tapTab(main, tab.ordinal)
            assertEquals(tab.ordinal, pager(main).currentItem)
            assertEquals(main.getString(expected[tab.ordinal]), title(main))
            // Menus are rebuilt after the page change, so the test waits before comparing them.
            AppRun.waitFor { menuIds(main) == menus[tab.ordinal] }
            assertEquals(menus[tab.ordinal], menuIds(main))
        }

        tapTab(main, TabType.EXPLORE.ordinal)
        // Explore opens on its places sub-screen until another is picked.
        assertShown(main, ExplorePlacesFragment::class.java)
        pickSubTab(main, R.id.menu_explore_events)
        assertShown(main, ExploreEventsFragment::class.java)

        tapTab(main, TabType.WALLET.ordinal)
        pickSubTab(main, R.id.menu_wallet_offers)
        assertShown(main, WalletOffersFragment::class.java)
    }

    @Test
    fun subTabChoiceSurvivesRecreation() {
        AppRun.server(this)
        AppRun.signIn()
        // The controller is kept, unlike AppRun.launch, so the same activity can be recreated.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppRun.settle()
        tapTab(controller.get(), TabType.WALLET.ordinal)
        pickSubTab(controller.get(), R.id.menu_wallet_offers)
        tapTab(controller.get(), TabType.EXPLORE.ordinal)
        // Both popups get a choice before recreation, so each must be restored separately.
        pickSubTab(controller.get(), R.id.menu_explore_events)

        // Recreation destroys the activity and builds a new one; controller.get() then returns the
        // new instance.
        controller.recreate()
        val main = controller.get()
        AppRun.settle()
        tapTab(main, TabType.EXPLORE.ordinal)
        assertShown(main, ExploreEventsFragment::class.java)
        // each popup keeps its own choice: the other one's pick is not stored over it
        tapTab(main, TabType.WALLET.ordinal)
        assertShown(main, WalletOffersFragment::class.java)
    }

    @Test
    fun startsOnFeedAfterPersonalization() {
        AppRun.server(this)
        AppRun.signIn()
        // The feed_update extra makes the shell open on FEED, whose title is the All text, instead
        // of Discover.
        val intent = android.content.Intent(AppRun.app, MainActivity::class.java).putExtra("feed_update", true)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(TabType.FEED.ordinal, pager(main).currentItem)
        assertEquals(main.getString(R.string.text_all), title(main))
    }
}
