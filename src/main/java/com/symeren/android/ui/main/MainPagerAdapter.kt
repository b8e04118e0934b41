/*
 * Supplies the five main tabs to a ViewPager from a SparseArray keyed by TabType ordinal. The
 * explore and wallet slots hold one of several fragments at a time, and addTab swaps the fragment
 * in a slot, notifies the pager and rebuilds every tab icon. instantiateItem stores whichever
 * fragment the pager actually attaches in a typed field. refreshTab uses those fields to scroll
 * the chosen page back to its top. Each page's title and icon come from its fragment through
 * TabItem.
 */
package com.symeren.android.ui.main

import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v13.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.symeren.android.R
import com.symeren.android.ui.main.discover.DiscoverFragment
import com.symeren.android.ui.main.explore.events.ExploreEventsFragment
import com.symeren.android.ui.main.explore.offers.OffersFragment
import com.symeren.android.ui.main.explore.people.ExplorePeopleFragment
import com.symeren.android.ui.main.explore.places.ExplorePlacesFragment
import com.symeren.android.ui.main.feed.FeedFragment
import com.symeren.android.ui.main.profile.ProfileFragment
import com.symeren.android.ui.main.wallet.bonuses.BonusesFragment
import com.symeren.android.ui.main.wallet.offers.WalletOffersFragment
import com.symeren.android.ui.main.wallet.tickets.TicketsFragment

/**
 * Adapter for main view pager
 */
class MainPagerAdapter(private val context: Context, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * getItem reads this array by key, while getItemPosition and getCount use indexes and size.
     * The two agree only while the keys run without gaps from zero, as the five appends in init
     * provide.
     */
    private val fragments = SparseArray<Fragment>()

    private var placesFragment: ExplorePlacesFragment? = null

    private var eventsFragment: ExploreEventsFragment? = null

    private var offersFragment: OffersFragment? = null

    private var peopleFragment: ExplorePeopleFragment? = null

    private var ticketsFragment: TicketsFragment? = null

    private var bonusesFragment: BonusesFragment? = null

    private var walletOffersFragment: WalletOffersFragment? = null

    private var feedFragment: FeedFragment? = null

    private var discoverFragment: DiscoverFragment? = null

    private var profileFragment: ProfileFragment? = null

    /**
     * Each tab fragment is built once per adapter. placesTab starts in the explore slot and
     * bonusesTab in the wallet slot; the others are only shown after addTab puts them in.
     */
    internal val placesTab = ExplorePlacesFragment.newInstance(context.getString(R.string.text_places), R.drawable.bg_explore)

    val eventsTab = ExploreEventsFragment.newInstance(context.getString(R.string.text_events), R.drawable.bg_explore)

    val offersTab = OffersFragment.newInstance(context.getString(R.string.text_offers), R.drawable.bg_explore)

    val peopleTab = ExplorePeopleFragment.newInstance(context.getString(R.string.text_people), R.drawable.bg_explore)

    val ticketsTab = TicketsFragment.newInstance(context.getString(R.string.text_tickets), R.drawable.bg_wallet)

    val bonusesTab = BonusesFragment.newInstance(context.getString(R.string.text_bonuses), R.drawable.bg_wallet)

    val walletOffersTab = WalletOffersFragment.newInstance(context.getString(R.string.text_offers), R.drawable.bg_wallet)

    init {
        fragments.append(TabType.FEED.ordinal, FeedFragment.newInstance(context.getString(R.string.text_all), R.drawable.bg_feed))
        fragments.append(TabType.EXPLORE.ordinal, placesTab)
        fragments.append(TabType.DISCOVER.ordinal, DiscoverFragment.newInstance(context.getString(R.string.text_discover), R.drawable.bg_discover))
        fragments.append(TabType.WALLET.ordinal, bonusesTab)
        fragments.append(TabType.PROFILE.ordinal, ProfileFragment.newInstance(context.getString(R.string.text_profile), R.drawable.bg_profile))
    }

    override fun getItemPosition(item: Any): Int {
        // SparseArray.indexOfValue compares references. For example, after addTab(EXPLORE,
        // eventsTab), looking up placesTab returns -1, which becomes POSITION_NONE and tells the
        // pager to remove that page, while eventsTab is found at its slot.
        val position = fragments.indexOfValue(item as Fragment)

        return if (position == -1) {
            POSITION_NONE
        } else {
            position
        }
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super first looks for a fragment already attached under the tag built from getItemId,
        // and calls getItem only when none is found. The returned fragment can therefore be a
        // restored instance rather than the one held in fragments, which is why it is recorded
        // here.
        val fragment = super.instantiateItem(container, position)

        when (position) {
            // The casts for positions 0, 2 and 4 throw if those slots ever hold a fragment of
            // another type.
            0 -> feedFragment = fragment as FeedFragment

            1 -> when (fragment) {
                is ExplorePlacesFragment -> {
                    placesFragment = fragment
                }

                is ExploreEventsFragment -> {
                    eventsFragment = fragment
                }

                is OffersFragment -> {
                    offersFragment = fragment
                }

                is ExplorePeopleFragment -> {
                    peopleFragment = fragment
                }
            }

            2 -> {
                discoverFragment = fragment as DiscoverFragment
            }

            3 -> when (fragment) {

                is TicketsFragment -> {
                    ticketsFragment = fragment
                }

                is BonusesFragment -> {
                    bonusesFragment = fragment
                }

                is WalletOffersFragment -> {
                    walletOffersFragment = fragment
                }
            }

            4 -> {
                profileFragment = fragment as ProfileFragment
            }
        }

        return fragment
    }

    fun addTab(tabType: TabType, fragment: Fragment, tabLayout: TabLayout) {
        // put replaces whatever fragment the slot held. notifyDataSetChanged then makes the pager
        // call getItemPosition for every attached fragment, so the replaced one is dropped.
        fragments.put(tabType.ordinal, fragment)
        notifyDataSetChanged()

        // Every tab gets a new custom view, not only the changed one, because each icon is taken
        // from the current fragment in its slot.
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)?.setCustomView(createTabView(i))
        }
    }

    /**
     * Slots 1 and 3 swap fragments, so each fragment type gets its own id, and so its own tag:
     * with the position as the id, the pager would attach again the fragment that addTab replaced.
     */
    override fun getItemId(position: Int): Long = fragments[position].javaClass.name.hashCode().toLong()

    override fun getCount(): Int {
        return fragments.size()
    }

    fun getFeedFragment() = feedFragment

    fun getProfileFragment() = profileFragment

    fun refreshTab(position: Int) {
        // This branches on the slot's current fragment type but calls the instance stored by
        // instantiateItem. That field stays null, and nothing happens, until the pager has
        // attached a fragment of that type.
        when (getItem(position)) {
            is FeedFragment -> feedFragment?.scrollToTop()

            is ExplorePlacesFragment -> placesFragment?.scrollToTop()

            is ExploreEventsFragment -> eventsFragment?.scrollToTop()

            is OffersFragment -> offersFragment?.scrollToTop()

            is ExplorePeopleFragment -> peopleFragment?.applyListPadding()

            is TicketsFragment -> ticketsFragment?.scrollToTop()

            is BonusesFragment -> bonusesFragment?.scrollToTop()

            is WalletOffersFragment -> walletOffersFragment?.scrollToTop()

            is ProfileFragment -> profileFragment?.scrollToTop()

            is DiscoverFragment -> discoverFragment?.scrollListToTop()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Every page fragment must implement TabItem, or this cast throws.
        val tabItem = fragments[position] as TabItem
        return tabItem.title
    }

    fun createTabView(position: Int): View {
        // The cast requires the root of main_tab_layout to be an ImageView; otherwise it throws.
        val tabView = View.inflate(context, R.layout.main_tab_layout, null) as ImageView
        // Like getPageTitle, this needs the slot's fragment to implement TabItem, and iconRes must
        // name a drawable resource.
        val tabItem = fragments[position] as TabItem
        tabView.setImageDrawable(ContextCompat.getDrawable(context, tabItem.iconRes))
        return tabView
    }
}
