/*
 * Runs the notifications screen: a toolbar with back navigation, plus a ViewPager and TabLayout
 * with one page per NotificationType, fed by NotificationsPagerAdapter. Intent extras set which
 * tabs first show a red dot, and onFilterChanged can toggle a dot later. onToggled fades a dim
 * overlay in or out. Selecting a tab expands the app bar, and reselecting it also reloads that
 * page. Leaving via back always reports RESULT_OK.
 */
package com.symeren.android.ui.main.notifications

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import com.symeren.android.R
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.main.notifications.NotificationsPagerAdapter.NotificationType
import com.symeren.android.util.setEnabledAnimated

class NotificationsActivity : BaseActivity(), ToggleCallback, NotificationTypeListener {

	private lateinit var pagerAdapter: NotificationsPagerAdapter

	/**
	 * These flags are read from intent extras in onCreate and used only when the tab views are
	 * first built.
	 */
	private var showFriendsDot: Boolean = false
	private var showInvitesDot: Boolean = false


	private fun setupToolbar() {
		this.setSupportActionBar(findViewById(R.id.notifications_toolbar))
		supportActionBar?.setDisplayShowTitleEnabled(false)
		findViewById<Toolbar>(R.id.notifications_toolbar).setNavigationIcon(R.drawable.ic_back)
		findViewById<Toolbar>(R.id.notifications_toolbar).setNavigationOnClickListener { onBackPressed() }
	}

	/**
	 * The tab index is the enum ordinal, because the adapter stores its pages at ordinal keys. If
	 * the tab or its custom view is missing, the chained ?. calls skip the update.
	 */
	override fun onFilterChanged(notificationType: NotificationType, visible: Boolean) {
		findViewById<TabLayout>(R.id.notifications_tablayout)
				.getTabAt(notificationType.ordinal)
				?.customView?.findViewById<ImageView>(R.id.notification_tab_iv_red_dot)?.visibility = if (visible) View.VISIBLE else View.GONE
	}

	override fun onToggled(enabled: Boolean) {
		val view = findViewById<View>(R.id.notifications_view_dim)
		view.setEnabledAnimated(enabled)
	}

	private val tabListener = object : TabLayout.OnTabSelectedListener {
		// A newly selected tab expands the app bar with animation, so its header is visible.
		override fun onTabSelected(tab: TabLayout.Tab) {
			findViewById<AppBarLayout>(R.id.notifications_appbar).setExpanded(true)
		}

		override fun onTabUnselected(tab: TabLayout.Tab) {

		}

		// On reselect, the app bar expands without animation and the adapter reloads the page at
		// that position.
		override fun onTabReselected(tab: TabLayout.Tab) {
			findViewById<AppBarLayout>(R.id.notifications_appbar).setExpanded(true, false)
			pagerAdapter.refreshTab(tab.position)
		}
	}


	override fun onBackPressed() {
		// The result is set before super, which finishes the activity, so the caller receives
		// RESULT_OK.
		setResult(Activity.RESULT_OK)
		super.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_notifications)

		setupToolbar()

		showFriendsDot = intent.getBooleanExtra("showFriendsDot", false)
		showInvitesDot = intent.getBooleanExtra("showInvitesDot", false)

		pagerAdapter = NotificationsPagerAdapter(this, fragmentManager)

		with(findViewById<ViewPager>(R.id.notifications_vp)) {
			adapter = pagerAdapter
			// The limit equals the number of types, which is 2. With only two pages, the
			// FragmentManager never destroys either one.
			offscreenPageLimit = NotificationType.values().size
		}

		with (findViewById<TabLayout>(R.id.notifications_tablayout)) {
			// setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be
			// attached after this call. The loop then replaces each tab's view with one that has a
			// title and a red dot.
			setupWithViewPager(this@NotificationsActivity.findViewById(R.id.notifications_vp))
			for (i in 0 until tabCount) {
				val tab = getTabAt(i)
				tab?.setCustomView(pagerAdapter.createTabView(showFriendsDot, showInvitesDot, i))
			}
			addOnTabSelectedListener(tabListener)
		}

	}
}
