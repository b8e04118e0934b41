package com.symeren.android.ui.main.details.event

import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.support.v13.app.FragmentPagerAdapter
import android.util.SparseArray
import com.symeren.android.R
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.event.albums.AlbumsFragment
import com.symeren.android.ui.main.details.event.info.EventInfoFragment
import com.symeren.android.ui.main.details.event.news.EventNewsFragment
import com.symeren.android.ui.main.details.event.offer.EventOffersFragment

class EventDetailsPagerAdapter(private val context: Context,
                               fragmentManager: FragmentManager,
                               eventId: Int,
                               private val onRefreshDataCallback: DetailsView) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Keyed by EventDetailsDataType ordinal, so page position equals ordinal. A position with no
     * entry yields null and the cast in getItem(position) throws.
     */
    private val fragments = SparseArray<Fragment>()

    // Incremented on each refresh so item ids, and thus fragment tags, differ per event
    private var generation = 0L

    init {
        populateFragments(eventId)
    }

    private fun populateFragments(eventId: Int) {
        // put overwrites the same keys, so each call replaces all four fragments with new
        // instances for eventId.
        fragments.put(EventDetailsDataType.INFO.ordinal, EventInfoFragment.newInstance(eventId, context.getString(R.string.text_info)))
        fragments.put(EventDetailsDataType.OFFERS.ordinal, EventOffersFragment.newInstance(eventId, context.getString(R.string.text_offers)))
        fragments.put(EventDetailsDataType.NEWS.ordinal, EventNewsFragment.newInstance(eventId, context.getString(R.string.text_news)))
        fragments.put(EventDetailsDataType.PHOTOS.ordinal, AlbumsFragment.newInstance(eventId, context.getString(R.string.text_photos)))
    }

    // Item position: -2 marks every page as changed so all pages are rebuilt
    override fun getItemPosition(item: Any): Int {
        return -2
    }

    // Page fragment for the given position
    override fun getItem(position: Int): Fragment {
        // The view is set on every lookup, so fragments created by refreshFragments also receive
        // onRefreshDataCallback.
        val fragment = fragments[position]
        (fragment as EventDetailsMvp).setView(onRefreshDataCallback)
        return fragment
    }

    // Page count
    override fun getCount(): Int = fragments.size()

    // Item id: distinct per refresh so cached fragments of a previous event are not re-attached
    override fun getItemId(position: Int): Long = (generation shl 32) or position.toLong()

    // Page title
    override fun getPageTitle(position: Int): CharSequence {
        // Going through getItem(position) also re-sets the view callback just to read a title.
        val fragment = getItem(position) as EventDetailsMvp
        return fragment.getTitle()
    }

    fun refreshFragments(eventId: Int) {
        // New instances replace the old ones under the same keys before notifyDataSetChanged() runs.
        populateFragments(eventId)
        generation++
        notifyDataSetChanged()
    }

    fun notifyPageSelected(position: Int) {
        // The same fragment instance held for this position reloads through onAttach.
        val fragment = getItem(position) as EventDetailsMvp
        fragment.onAttach()
    }
}
