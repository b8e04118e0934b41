/*
 * Runs a tabbed search screen: a ViewPager backed by SearchPagerAdapter, linked to a TabLayout,
 * below one shared query field. Each text change is published once to two subscribers. One fades
 * the clear button in or out, and the other sends the debounced, trimmed query to every page
 * through the adapter. Selecting a tab replaces the field's hint with that page's hint. Both
 * subscriptions are held in one CompositeDisposable, which is cleared in onDestroy.
 */
package com.symeren.android.ui.main.explore.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.view.animation.LinearInterpolator
import com.jakewharton.rxbinding2.widget.RxTextView
import com.symeren.android.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.onClick
import timber.log.Timber
import java.util.concurrent.TimeUnit

class ExploreSearchActivity : AppCompatActivity(), SearchQueryProvider {

    private lateinit var pagerAdapter: SearchPagerAdapter
    private val disposables = CompositeDisposable()
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            search_edt_query.hint = pagerAdapter.getTabHint(tab.position)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }

    }

    /**
     * Fades the clear button fully in or out over 300 ms. The button stays disabled while the fade
     * runs and takes its target enabled state only when the animation ends or is cancelled, so a
     * half-faded button cannot be tapped.
     */
    private fun animateClearButton(visible: Boolean) {
        val state = if (visible) 1F else 0F

        search_iv_clear.animate().setDuration(300)
                .apply {
                    alpha(state)
                    setInterpolator(LinearInterpolator())
                }.withLayer()
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator?) {
                        search_iv_clear.isEnabled = visible
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        search_iv_clear.isEnabled = visible
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        search_iv_clear.isEnabled = false
                    }

                }).start()
    }

    /**
     * Gives each tab the tab_item_details custom view. It must run after setupWithViewPager has
     * created the tabs, and the safe call skips any position that has no tab.
     */
    private fun setupTabs() {
        (0.rangeTo(search_tablayout.tabCount)
                .map(search_tablayout::getTabAt))
                .forEach { it?.setCustomView(R.layout.tab_item_details) }
    }

    private fun observeSearchQuery(){
        // publish lets both subscribers share one text listener, and connect is called only after
        // both are attached, so neither misses a change. skipInitialValue keeps the current text
        // from being emitted on subscribe.
        val sharedStream = RxTextView.textChanges(search_edt_query).skipInitialValue().publish()
        disposables += sharedStream
                .subscribe({
                    animateClearButton(it.isNotEmpty())
                }, { Timber.d("Unable to hide button") })

        disposables += sharedStream
                .debounce(200, TimeUnit.MILLISECONDS)
                .map { it.trim().toString() }
                .subscribe({
                    pagerAdapter.search(it)
                }, { Timber.d(it) })
        sharedStream.connect()
    }

    override fun getQuery(): String {
        return search_edt_query?.text?.toString() ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val tabToLoad = intent.getIntExtra("tab", 0)
        pagerAdapter = SearchPagerAdapter(this, fragmentManager)
        search_vp.adapter = pagerAdapter
        // With four pages, a limit of 3 keeps every page alive whichever one is shown.
        search_vp.offscreenPageLimit = 3
        search_tablayout.setupWithViewPager(search_vp)
        search_iv_back.onClick { finish() }
        search_iv_clear.onClick { search_edt_query.setText("") }
        setupTabs()
        search_tablayout.addOnTabSelectedListener(tabSelectedListener)
        // The listener is not called for the tab that is already selected, so the hint is set
        // here. Moving to tabToLoad afterwards fires the listener when that tab differs from the
        // current one.
        search_edt_query.hint = pagerAdapter.getTabHint(search_tablayout.selectedTabPosition)
        search_vp.currentItem = tabToLoad
        observeSearchQuery()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
