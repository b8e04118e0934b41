/*
 * Provides the four search pages, built once in init, and passes the query, titles and hints to
 * them through SearchInput, the interface each fragment is cast to.
 */
package com.symeren.android.ui.main.explore.search

import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.support.v13.app.FragmentPagerAdapter
import android.util.SparseArray
import com.symeren.android.R
import com.symeren.android.ui.main.explore.search.events.SearchEventsFragment
import com.symeren.android.ui.main.explore.search.offers.OffersSearchFragment
import com.symeren.android.ui.main.explore.search.people.PeopleSearchFragment
import com.symeren.android.ui.main.explore.search.places.PlacesSearchFragment

class SearchPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Keyed by SearchType ordinal. getItem and getCount treat these keys as page positions, so the
     * page at a position is the fragment appended under that ordinal.
     */
    private val fragments = SparseArray<Fragment>()

    init {
        // Each fragment gets a title string and a hint string from resources.
        fragments.append(SearchType.PLACES.ordinal, PlacesSearchFragment
                .newInstance(context.getString(R.string.text_places), context.getString(R.string.text_hint_search_place)))

        fragments.append(SearchType.EVENTS.ordinal, SearchEventsFragment
                .newInstance(context.getString(R.string.text_events), context.getString(R.string.text_hint_search_event)))

        fragments.append(SearchType.OFFERS.ordinal, OffersSearchFragment
                .newInstance(context.getString(R.string.text_offers), context.getString(R.string.text_hint_search_offer)))

        fragments.append(SearchType.PEOPLE.ordinal, PeopleSearchFragment
                .newInstance(context.getString(R.string.text_people), context.getString(R.string.text_hint_search_people)))
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Every fragment gets the query, including offscreen ones. Each must implement
     * SearchInput or the cast throws.
     */
    fun search(query: String){
        (0.until(fragments.size())
                .map { fragments[it] as SearchInput })
                .forEach { it.query = query }
    }

    override fun getCount(): Int {
        return fragments.size()
    }

    /**
     * The tab title is whatever the fragment's query property returns, read through SearchInput.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return getTabTitle(position)
    }

    fun getTabTitle(position: Int): String {
        return (fragments[position] as SearchInput).query
    }

    /**
     * The activity reads this when the screen opens and whenever a tab is selected, to set the
     * query field's hint.
     */
    fun getTabHint(position: Int): String{
        return (fragments[position] as SearchInput).getHint()
    }


}
