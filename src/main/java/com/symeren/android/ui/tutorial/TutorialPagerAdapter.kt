/*
 * Supplies a pager with four fixed tutorial pages, which are created when the adapter is built and
 * returned by position.
 */
package com.symeren.android.ui.tutorial

import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.support.v13.app.FragmentStatePagerAdapter
import android.util.SparseArray

class TutorialPagerAdapter(private val context: Context, fragmentManager: FragmentManager)
    : FragmentStatePagerAdapter(fragmentManager) {

    private val fragments = SparseArray<Fragment>()

    /**
     * Four pages are created once, keyed 0 to 3, so getCount() always reports 4.
     */
    init {
        fragments.put(0, TutorialPage1Fragment())
        fragments.put(1, TutorialPage2Fragment())
        fragments.put(2, Tutorial3Fragment())
        fragments.put(3, TutorialPage4Fragment())
    }
    /**
     * Only positions 0 to 3 have an entry in the array.
     */
    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    override fun getCount(): Int {
        return fragments.size()
    }

    /**
     * Each page is 1.25 times the pager's width, so a page extends a quarter-width past the
     * visible area.
     */
    override fun getPageWidth(position: Int): Float {
        return 1.25f
    }
}
