/*
 * Supplies the pages of a place's details screen: info, events, offers, news and photos, each
 * fragment built for one placeId with a localized title. The fragments live in one SparseArray
 * keyed by type ordinal, and getItem, getPageTitle and refreshFragment all read it and cast the
 * entry to PlaceDetailsHost. loadPlace rebuilds the same keys for another place, and because
 * getItemPosition reports every page as changed, the pager asks getItem again. Each fragment gets
 * the DetailsView callback through navigateTo just before it is handed out.
 */
package com.symeren.android.ui.main.details.place

import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.support.v13.app.FragmentStatePagerAdapter
import android.util.SparseArray

import com.symeren.android.R
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.place.albums.AlbumsFragment
import com.symeren.android.ui.main.details.place.events.EventsFragment
import com.symeren.android.ui.main.details.place.info.PlaceInfoFragment
import com.symeren.android.ui.main.details.place.offers.PlaceOffersFragment
import com.symeren.android.ui.main.details.place.reviews.PlaceNewsFragment

class PlaceDetailsPagerAdapter(
        private val context: Context,
        fragmentManager: FragmentManager,
        placeId: Int,
        private val onRefreshDataCallback: DetailsView
) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Keys are PlaceDetailsDataType ordinals, so a page position equals its type's ordinal. Every
     * stored fragment must implement PlaceDetailsHost, or the casts below throw
     * ClassCastException.
     */
    private var map = SparseArray<Fragment>()

    init {
        createFragments(placeId)
    }

    /**
     * put replaces the entry under an existing key, so running this again for a new place swaps in
     * fresh fragments while the array keeps five entries.
     */
    private fun createFragments(placeId: Int) {
        with(map) {
            put(PlaceDetailsDataType.INFO.ordinal,
                    PlaceInfoFragment.newInstance(placeId,
                            context.getString(R.string.text_info)))
            put(PlaceDetailsDataType.EVENTS.ordinal,
                    EventsFragment.newInstance(placeId,
                            context.getString(R.string.text_events)))
            put(PlaceDetailsDataType.OFFERS.ordinal,
                    PlaceOffersFragment.newInstance(placeId,
                            context.getString(R.string.text_offers)))
            put(PlaceDetailsDataType.NEWS.ordinal,
                    PlaceNewsFragment.newInstance(placeId,
                            context.getString(R.string.text_news)))
            put(PlaceDetailsDataType.PHOTOS.ordinal,
                    AlbumsFragment.newInstance(placeId,
                            context.getString(R.string.text_photos)))
        }
    }

    // POSITION_NONE: pages are always recreated after a data set change
    override fun getItemPosition(item: Any): Int = -2

    /**
     * navigateTo runs on every request, so a recreated page is given the callback again.
     */
    override fun getItem(position: Int): Fragment {
        (map.get(position) as PlaceDetailsHost).navigateTo(onRefreshDataCallback)
        return map[position]
    }

    /**
     * Always 5: the five puts use five distinct enum ordinals, and loadPlace only overwrites them.
     */
    override fun getCount() = map.size()

    fun loadPlace(placeId: Int) {
        createFragments(placeId)
        // Triggers getItemPosition for each page, so the old fragments are dropped and the new
        // ones are requested.
        notifyDataSetChanged()
    }

    /**
     * The title is the string that was passed to the fragment's newInstance in createFragments.
     */
    override fun getPageTitle(position: Int) = (map.get(position) as PlaceDetailsHost).getTitle()

    /**
     * Going through getItem(position) also calls navigateTo on the fragment before dismiss.
     */
    fun refreshFragment(position: Int) {
        (getItem(position) as PlaceDetailsHost).dismiss()
    }
}
