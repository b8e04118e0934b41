/*
 * Runs the app's main tabbed screen: a ViewPager backed by MainPagerAdapter and linked to a
 * TabLayout, under one shared toolbar whose navigation icon, title arrow, title click action and
 * options menu are rebuilt for whichever fragment sits in the selected tab. Popup menus on the
 * title swap which fragment fills the Explore and Wallet slots, and the chosen menu item ids are
 * saved and restored when the activity is recreated. Event bus listeners, live only between
 * onStart and onStop, set the friends dot and invites count that updateBellMenu draws on the
 * feed's bell items. A dropdown of feed labels filters the feed, and every activity result is
 * handed on to ActivityResultHandler. onCreate must finish its setup before any listener or menu
 * callback reads the lateinit fields.
 */
package com.symeren.android.ui.main

import android.app.Fragment
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupMenu
import com.baidu.android.pushservice.PushManager
import com.crashlytics.android.Crashlytics
import com.symeren.android.R
import com.symeren.android.observer.EventListeners
import com.symeren.android.model.label.AlbumLabel
import com.symeren.android.model.label.EventLabel
import com.symeren.android.model.label.Labeled
import com.symeren.android.model.label.NewsLabel
import com.symeren.android.model.label.OfferLabel
import com.symeren.android.model.label.PlainLabel
import com.symeren.android.model.notifications.notifications.ActivityNotification
import com.symeren.android.model.notifications.notifications.BadgeCount
import com.symeren.android.model.user.StatusType
import com.symeren.android.model.user.User
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.OnBoardingManager
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.auth.welcome.SocialNetworksInteractor
import com.symeren.android.ui.main.explore.events.ExploreEventsFragment
import com.symeren.android.ui.main.explore.filter.events.EventsFilterActivity
import com.symeren.android.ui.main.explore.filter.offers.OffersFilterActivity
import com.symeren.android.ui.main.explore.filter.places.PlacesFilterActivity
import com.symeren.android.ui.main.explore.offers.OffersFragment
import com.symeren.android.ui.main.explore.people.ExplorePeopleFragment
import com.symeren.android.ui.main.explore.places.ExplorePlacesFragment
import com.symeren.android.ui.main.explore.search.ExploreSearchActivity
import com.symeren.android.ui.main.explore.search.SearchType
import com.symeren.android.ui.main.feed.FeedFragment
import com.symeren.android.ui.main.map.events.EventsMapActivity
import com.symeren.android.ui.main.map.places.PlacesMapActivity
import com.symeren.android.ui.main.notifications.NotificationsActivity
import com.symeren.android.ui.main.profile.ProfileFragment
import com.symeren.android.ui.main.profile.edit_profile.EditProfileActivity
import com.symeren.android.ui.main.wallet.bonuses.BonusesFragment
import com.symeren.android.ui.main.wallet.offers.WalletOffersFragment
import com.symeren.android.ui.main.wallet.search.bonuses.WalletBonusSearchActivity
import com.symeren.android.ui.main.wallet.search.offers.WalletOffersSearchActivity
import com.symeren.android.ui.main.wallet.search.tickets.WalletTicketsSearchActivity
import com.symeren.android.ui.main.wallet.tickets.TicketsFragment
import com.symeren.android.ui.settings.SettingsActivity
import com.symeren.android.ui.tutorial.TutorialActivity
import com.symeren.android.ui.widget.DropdownLayout
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.getBooleanPref
import com.symeren.android.util.eventBus
import com.symeren.android.util.notificationsUpdater
import com.symeren.android.util.setEnabledAnimated
import kotlinx.android.synthetic.main.activity_main.*
import com.symeren.android.app.log.Logger
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Besides being the host screen, it receives presenter callbacks through MainContract.MainView and
 * tab visibility and scroll events from child fragments through the other two interfaces.
 */
class MainActivity : BaseActivity(), ToggleCallback,
        MainContract.MainView, TabVisibilityListener, TabScrollListener {

    /**
     * Filled in onCreate in a fixed order (all, news, photos, offers, events) and handed to the
     * dropdown, which shows them in that order.
     */
    private val filterItems: MutableList<Labeled> = mutableListOf()
    /**
     * Key of the last dropdown item applied to the feed; null until one is picked, and reused each
     * time the feed tab is selected so the feed reloads with the same filter.
     */
    private var feedFilter: String? = null
    /**
     * Chooses between the bell icons with and without a dot; set by friends notifications and by
     * onScrollChanged, and cleared by showLoading.
     */
    private var showFriendsDot = false
    /**
     * When true, the invites counter item is shown in place of the bell; it follows invitesCount >
     * 0.
     */
    private var showInvitesDot = false
    /**
     * Popup menu item id last applied to the Explore slot, or 0 if none; written to the saved
     * state bundle so the same fragment can be put back after recreation.
     */
    private var exploreTabId = 0
    private var walletTabId = 0
    /**
     * Number drawn on the invites counter item; a zero or negative count hides the counter.
     */
    private var invitesCount = 0

    /**
     * Built in setupPopupMenus during onCreate; both popup menus are anchored on the toolbar
     * title.
     */
    private lateinit var exploreMenu: PopupMenu
    private lateinit var walletMenu: PopupMenu
    /**
     * Receives every onActivityResult call, so request codes 201 to 205 used below are handled
     * there.
     */
    private lateinit var interactor: ActivityResultHandler
    private lateinit var mainPagerAdapter: MainPagerAdapter
    /**
     * Loaded with !! in onCreate, so a missing drawable fails at start rather than later on a
     * notification.
     */
    private lateinit var bellWithDotIcon: Drawable
    private lateinit var bellWithoutDotIcon: Drawable

    /**
     * The type checks run in order and the first match wins; a null fragment leaves the toolbar as
     * it was. Each branch sets the navigation icon, whether the title shows a down arrow, and what
     * tapping the title or the icon does.
     */
    private fun updateToolbarForFragment(fragment: Fragment?) {
        if (fragment == null) {
            return
        }

        if (fragment is ProfileFragment) {
            // Profile fragment
            configureToolbar(ContextCompat.getDrawable(this, R.drawable.ic_settings), 0, null, settingsClickListener)

        } else if (fragment is ExploreEventsFragment) {
            // Explore tab fragment - Events
            configureToolbar(ContextCompat.getDrawable(this, R.drawable.ic_filter), R.drawable.ic_arrow_down, exploreMenuClickListener, eventsFilterClickListener)
            // Replaces the title listener that configureToolbar just set with one that also opens
            // the explore menu.
            showArrowToolbar(fragment)

        } else if (fragment is OffersFragment) {
            // Explore tab fragment - Offers
            configureToolbar(ContextCompat.getDrawable(this, R.drawable.ic_filter), R.drawable.ic_arrow_down, exploreMenuClickListener, offersFilterClickListener)

        } else if (fragment is ExplorePlacesFragment) {
            // Explore tab fragment - Places
            configureToolbar(ContextCompat.getDrawable(this, R.drawable.ic_filter), R.drawable.ic_arrow_down, exploreMenuClickListener, placesFilterClickListener)

        } else if (fragment is ExplorePeopleFragment) {
            // Explore tab fragment - People
            configureToolbar(null, R.drawable.ic_arrow_down, exploreMenuClickListener, null)

        } else if (fragment is BonusesFragment || fragment is TicketsFragment || fragment is WalletOffersFragment) {
            // Wallet tab fragments
            configureToolbar(null, R.drawable.ic_arrow_down, walletMenuClickListener, null)

        } else if (fragment is FeedFragment) {
            // Feed fragment
            configureToolbar(null, R.drawable.ic_arrow_down, toggleDropdownClickListener, null)
            // Each selection of the feed tab loads the feed with the current feedFilter only if it
            // is empty, and then refreshes it.
            fragment.loadFeedIfEmpty(null, feedFilter)
            fragment.refresh()

        } else {
            // default case
            configureToolbar(null, 0, null, null)
        }
    }

    /**
     * A null drawable hides the navigation icon, an endDrawableRes of 0 removes the title arrow,
     * and null listeners clear the clicks. invalidateOptionsMenu comes first, so
     * onPrepareOptionsMenu rebuilds the menu for the new fragment.
     */
    private fun configureToolbar(drawable: Drawable?, endDrawableRes: Int, titleClickListener: View.OnClickListener?, navigationClickListener: View.OnClickListener?) {
        invalidateOptionsMenu()
        main_toolbar.navigationIcon = drawable
        main_toolbar_tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, endDrawableRes, 0)
        main_toolbar_tv_title.setOnClickListener(titleClickListener)
        main_toolbar.setNavigationOnClickListener(navigationClickListener)
    }

    /**
     * Acts only while the feed is the selected tab and its menu holds the counter item; otherwise
     * it returns and leaves the menu as it is. Of the bell and the counter, exactly one ends up
     * visible.
     */
    private fun updateBellMenu(menu: Menu?) {
        if (menu == null) {
            return
        }

        val fragment = mainPagerAdapter.getItem(main_tablayout.selectedTabPosition)

        if (fragment is FeedFragment) {

            val icon = if (showFriendsDot) bellWithDotIcon else bellWithoutDotIcon

            val bellMenu = menu.findItem(R.id.menu_feed_bell)

            val countMenu = menu.findItem(R.id.menu_feed_invites_counter)

            if (countMenu == null) {
                return
            }

            countMenu.isVisible = showInvitesDot

            val view = countMenu.actionView as FrameLayout
            val counter = view.findViewById<TypefaceTextView>(R.id.layout_invites_tv_counter)
            counter.text = getString(R.string.text_format_image_count, invitesCount)

            // Taps on the counter's custom action view are sent to the same handler as the bell,
            // so both open NotificationsActivity.
            view.onClick { onOptionsItemSelected(countMenu) }

            bellMenu.isVisible = !showInvitesDot
            bellMenu.icon = icon
        }
    }

    /**
     * The flags are stored before the menu is touched, so a later onPrepareOptionsMenu reads the
     * same state even when the toolbar is not yet available here.
     */
    private fun updateBellDots(friendsDot: Boolean, invitesDot: Boolean) {
        showFriendsDot = friendsDot
        showInvitesDot = invitesDot

        val toolbar: Toolbar? = main_toolbar
        if (toolbar != null) {
            updateBellMenu(toolbar.menu)
        }
    }

    /**
     * Draws the down arrow at the end of the title text and binds a title tap to the popup that
     * matches the fragment's tab.
     */
    private fun showArrowToolbar(fragment: Fragment) {
        // Drawable is placed at main_toolbar_tv_title
        main_toolbar_tv_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)

        if (fragment is ExplorePlacesFragment || fragment is ExploreEventsFragment) {
            main_toolbar_tv_title.onClick { exploreMenu.show() }

        } else if (fragment is TicketsFragment || fragment is BonusesFragment || fragment is WalletOffersFragment) {
            main_toolbar_tv_title.onClick { walletMenu.show() }
        }
    }

    /**
     * k1 is a popup menu item id. An id that matches no branch, such as the 0 read from a bundle
     * without the key, swaps nothing and is not stored.
     */
    private fun updateExploreTab(k1: Int) {
        if (k1 == R.id.menu_explore_events) {
            if (mainPagerAdapter.getItem(TabType.EXPLORE.ordinal) !is ExploreEventsFragment) {
                mainPagerAdapter.addTab(TabType.EXPLORE, mainPagerAdapter.eventsTab, main_tablayout)
            }

        } else if (k1 == R.id.menu_explore_offers) {
            if (mainPagerAdapter.getItem(TabType.EXPLORE.ordinal) !is OffersFragment) {
                mainPagerAdapter.addTab(TabType.EXPLORE, mainPagerAdapter.offersTab, main_tablayout)
            }

        } else if (k1 == R.id.menu_explore_people) {
            if (mainPagerAdapter.getItem(TabType.EXPLORE.ordinal) !is ExplorePeopleFragment) {
                mainPagerAdapter.addTab(TabType.EXPLORE, mainPagerAdapter.peopleTab, main_tablayout)
            }

        } else if (k1 == R.id.menu_explore_places) {
            if (mainPagerAdapter.getItem(TabType.EXPLORE.ordinal) !is ExplorePlacesFragment) {
                mainPagerAdapter.addTab(TabType.EXPLORE, mainPagerAdapter.placesTab, main_tablayout)
            }
        } else return

        exploreTabId = k1
    }

    /**
     * Works like updateExploreTab for the Wallet slot. For example, picking the tickets item while
     * bonuses is shown swaps in ticketsTab and stores that id; any id that matches no wallet item,
     * including an explore id or 0, returns before anything is stored.
     */
    private fun updateWalletTab(l1: Int) {
        if (l1 == R.id.menu_wallet_bonuses) {
            if (mainPagerAdapter.getItem(TabType.WALLET.ordinal) !is BonusesFragment) {
                mainPagerAdapter.addTab(TabType.WALLET, mainPagerAdapter.bonusesTab, main_tablayout)
            }
        } else if (l1 == R.id.menu_wallet_offers) {
            if (mainPagerAdapter.getItem(TabType.WALLET.ordinal) !is WalletOffersFragment) {
                mainPagerAdapter.addTab(TabType.WALLET, mainPagerAdapter.walletOffersTab, main_tablayout)
            }
        } else if (l1 == R.id.menu_wallet_tickets) {
            if (mainPagerAdapter.getItem(TabType.WALLET.ordinal) !is TicketsFragment) {
                mainPagerAdapter.addTab(TabType.WALLET, mainPagerAdapter.ticketsTab, main_tablayout)
            }
        } else return

        walletTabId = l1
    }

    /**
     * Both listeners are registered and unregistered together, so the bell state only changes
     * while the activity is started.
     */
    private fun registerNotifications() {
        eventBus().register(friendsNotificationListener, invitesNotificationListener)
    }

    private fun unregisterNotifications() {
        eventBus().unregister(friendsNotificationListener, invitesNotificationListener)
    }

    /**
     * Both menus share one themed context, one anchor and one click listener; the listener lets
     * each update method ignore the ids that are not its own.
     */
    private fun setupPopupMenus() {

        val contextWrapper: ContextThemeWrapper = ContextThemeWrapper(this, R.style.PopupMenu)

        exploreMenu = PopupMenu(contextWrapper, main_toolbar_tv_title)
        exploreMenu.inflate(R.menu.popup_menu_explore)

        walletMenu = PopupMenu(contextWrapper, main_toolbar_tv_title)
        walletMenu.inflate(R.menu.popup_menu_wallet)

        exploreMenu.setOnMenuItemClickListener(popupMenuItemListener)
        walletMenu.setOnMenuItemClickListener(popupMenuItemListener)
    }

    /**
     * The action bar's built-in title is turned off because main_toolbar_tv_title shows the title
     * instead. It starts with the same text as the first dropdown label.
     */
    private fun setupToolbar() {
        setSupportActionBar(main_toolbar)
        main_toolbar_tv_title.text = getString(R.string.text_all)

        val actionBar: ActionBar? = supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
        }

        if (main_toolbar != null) {
            main_toolbar.navigationIcon = null
        }
    }

    /**
     * While isStarted reports true the tap is ignored, so the dropdown is not toggled again while
     * it reports that state.
     */
    private fun toggleDropdownVisibility() {
        if (main_ll_dropdown.isStarted()) {
            return
        }

        if (main_ll_dropdown.isDropdownShown()) {
            main_ll_dropdown.hide()
        } else {
            main_ll_dropdown.show()
        }
    }

    /**
     * Only the three Explore list fragments respond, each called with 0 and true; other tabs are
     * left unchanged.
     */
    private fun scrollCurrentListToTop() {
        val fragment = mainPagerAdapter.getItem(main_tablayout.selectedTabPosition)
        when (fragment) {
            is ExploreEventsFragment -> fragment.updateExploreEvents(0, true)
            is ExplorePlacesFragment -> fragment.updateExplorePlaces(0, true)
            is OffersFragment -> fragment.updateExploreOffers(0, true)
        }
    }

    /**
     * Also turns on AppCompat's loading of vector drawables from resources before the push service
     * starts with mode 0.
     */
    private fun startPushService() {

        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Beginning push service
        PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY")

    }

    //----------------------------------------------------------------------------------------------
    // Listeners
    private val friendsNotificationListener = object : EventListeners.NotificationDataListener {
        // A friends notification turns the dot on and keeps the current invites state.
        override fun onEvent(data: ActivityNotification) {
            updateBellDots(true, showInvitesDot)
        }
    }

    private val invitesNotificationListener = object : EventListeners.NotificationCallback {
        // For example, a count of 3 shows the counter reading 3 in place of the bell, and a count
        // of 0 brings the bell back.
        override fun onEvent(data: BadgeCount) {
            invitesCount = data.count
            updateBellDots(showFriendsDot, invitesCount > 0)
        }
    }

    /**
     * Dims the screen behind the dropdown while it is open; hiding passes an extra 600 to
     * setEnabledAnimated, which showing does not.
     */
    private val dropdownListener = object : DropdownLayout.DropdownListener {
        override fun onShow() {
            main_view_dim_dropdown.setEnabledAnimated(true)
        }

        // The dropdown always closes, but the feed only reloads when the feed tab is selected and
        // the key differs from feedFilter. Picking the same item twice reloads once, because the
        // second pick returns at the equality check.
        override fun onItemSelected(itemKey: String?, itemPromt: String) {
            main_ll_dropdown.hide()

            val fragment = mainPagerAdapter.getItem(main_tablayout.selectedTabPosition)
            if (fragment is FeedFragment) {
                if (feedFilter == itemKey) {
                    return
                }

                fragment.updateTitle(itemPromt)
                main_toolbar_tv_title.text = fragment.title
                (mainPagerAdapter.getFeedFragment() as FeedFragment).loadFeedFor(null, itemKey)
                // Stored only after the reload, so the next pick of the same key is skipped.
                feedFilter = itemKey
            }
        }

        override fun onHide() {
            main_view_dim_dropdown.setEnabledAnimated(false, 600)
        }
    }

    /**
     * Each popup item id goes to both update methods; the one that does not own the id returns
     * without changing its slot, and the listener always reports the click as handled.
     */
    private val popupMenuItemListener = PopupMenu.OnMenuItemClickListener { item ->
        updateExploreTab(item.itemId)
        updateWalletTab(item.itemId)
        true
    }

    /**
     * Selecting a tab expands the app bar, takes the title from the adapter, and rebuilds the
     * toolbar and options menu for the fragment in that slot.
     */
    private val tabSelectedListener: TabLayout.OnTabSelectedListener = object: TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            main_appbar.setExpanded(true)
            val position = tab.position
            main_toolbar_tv_title.text = mainPagerAdapter.getPageTitle(position)
            val currentFragment = mainPagerAdapter.getItem(position)
            updateToolbarForFragment(currentFragment)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // Reselecting a tab expands the app bar without animation and asks the adapter to
            // refresh that tab.
            main_appbar.setExpanded(true, false)
            mainPagerAdapter.refreshTab(tab.position)
        }

    }

    /**
     * Only acts while the profile tab is selected; otherwise it logs and returns.
     */
    private val settingsClickListener = View.OnClickListener {
        val fragment = mainPagerAdapter.getItem(main_tablayout.selectedTabPosition)
        if (fragment !is ProfileFragment) {
            Logger.log("Wrong fragment tries to enter SettingsActivity")
            return@OnClickListener
        }

        val musicLink = fragment.getUser()?.socialLinks?.find {
            it.loginType == SocialNetworksInteractor.LoginType.EMAIL
        }

        // True only when the profile has a user with an EMAIL social link whose status is ACTIVE;
        // a null user or no such link gives false.
        val isEmailLinked = musicLink != null && musicLink.status == StatusType.ACTIVE

        startActivity<SettingsActivity>("isEmailLinked" to isEmailLinked)
    }

    private val exploreMenuClickListener = View.OnClickListener {
        exploreMenu.show()
    }

    private val eventsFilterClickListener = View.OnClickListener {
        // Uses the same request code as the events map item in onOptionsItemSelected, so results
        // from both reach ActivityResultHandler under 203; places filter and places map share 202
        // the same way.
        startActivityForResult<EventsFilterActivity>(203)
    }

    private val offersFilterClickListener = View.OnClickListener {
        startActivityForResult<OffersFilterActivity>(204)
    }

    private val placesFilterClickListener = View.OnClickListener {
        startActivityForResult<PlacesFilterActivity>(202)
    }

    private val walletMenuClickListener = View.OnClickListener {
        walletMenu.show()
    }

    private val toggleDropdownClickListener = View.OnClickListener {
        toggleDropdownVisibility()
    }

    //----------------------------------------------------------------------------------------------
    // PublicListeners
    override fun onVisible() {
        // Scrolls the pager to the Explore slot with animation.
        main_viewpager.setCurrentItem(TabType.EXPLORE.ordinal, true)
    }

    /**
     * A user that arrives while another tab is selected is not shown.
     */
    override fun showUser(user: User) {
        val fragment = mainPagerAdapter.getItem(main_tablayout.selectedTabPosition)
        if (fragment is ProfileFragment) {
            fragment.updateUser(user, 0)
        }
    }

    override fun onToggled(value: Boolean) {
        main_view_dim.setEnabledAnimated(value)
    }

    /**
     * Replaces both bell flags at once: friendsDot as given, and the counter shown only when count
     * > 0.
     */
    override fun onScrollChanged(friendsDot: Boolean, count: Int) {
        invitesCount = count
        updateBellDots(friendsDot, count > 0)
    }

    override fun onHidden() {
        // Opens the places filter under request code 202, the same as its toolbar icon.
        startActivityForResult<PlacesFilterActivity>(202)
    }

    override fun showLoading() {
        // Clears both bell flags, so the plain bell is drawn until new notifications arrive.
        updateBellDots(false, false)
    }

    override fun hideLoading() {
        // hideLoading, showError and logout all just scroll the current Explore list to the top.
        scrollCurrentListToTop()
    }

    override fun showError() {
        scrollCurrentListToTop()
    }

    override fun logout() {
        scrollCurrentListToTop()
    }

    //----------------------------------------------------------------------------------------------
    // Overrides
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Called after super, so fragments have been given the result before the handler runs.
        interactor.onActivityResult(requestCode, resultCode, data)
    }

    //----------------------------------------------------------------------------------------------
    // Base Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any synthetic view is read below. If the tutorial has not
        // been shown, it is started, but setup here still runs to the end.
        setContentView(R.layout.activity_main)

        if (!getBooleanPref(R.string.is_tutorial_shown_key)) {
            startActivity<TutorialActivity>("showBack" to true)
        }

        bellWithDotIcon = ContextCompat.getDrawable(this, R.drawable.ic_bell_with_dot)!!
        bellWithoutDotIcon = ContextCompat.getDrawable(this, R.drawable.ic_bell_without_dot)!!

        setupToolbar()

        startPushService()

        setupPopupMenus()

        // The label types differ, while the text for each label comes from string resources.
        filterItems.add(PlainLabel(getString(R.string.text_all)))
        filterItems.add(NewsLabel(getString(R.string.text_news)))
        filterItems.add(AlbumLabel(getString(R.string.text_photos)))
        filterItems.add(OfferLabel(getString(R.string.text_offers)))
        filterItems.add(EventLabel(getString(R.string.text_events)))

        this.interactor = ActivityResultHandler(this)

        mainPagerAdapter = MainPagerAdapter(this, fragmentManager)
        main_viewpager.adapter = mainPagerAdapter
        // Keeps up to three pages on each side of the current one alive, so swapping tabs keeps
        // fragment state.
        main_viewpager.offscreenPageLimit = 3
        main_tablayout.setupWithViewPager(main_viewpager)

        // setupWithViewPager creates one tab per adapter page, and each is then given the
        // adapter's custom view.
        for (i in 0..main_tablayout.tabCount - 1) {
            val tab = main_tablayout.getTabAt(i)
            tab?.customView = mainPagerAdapter.createTabView(i)
        }

        // The listener is added before the first tab is chosen below, so that choice configures
        // the toolbar.
        main_tablayout.addOnTabSelectedListener(tabSelectedListener)

        // With feed_update the pager goes to page 0; if it is already there, no selection event
        // fires, so the listener is called by hand to set the toolbar and refresh the feed.
        // Otherwise page 2 is opened.
        if (intent.getBooleanExtra("feed_update", false)) {
            val alreadySelected = main_viewpager.currentItem == 0
            main_viewpager.currentItem = 0
            if (alreadySelected) {
                main_tablayout.getTabAt(0)?.let { tabSelectedListener.onTabSelected(it) }
            }
        } else {
            main_viewpager.currentItem = 2
        }

        main_ll_dropdown.setDropdownListener(dropdownListener)
        main_ll_dropdown.setItems(filterItems)
        // Tapping the dimmed area closes the dropdown.
        main_view_dim_dropdown.onClick { main_ll_dropdown.hide() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the onboarding flag so a later instance can start onboarding again.
        OnBoardingManager.started = false
    }

    /**
     * Handled items return true, and ids not listed fall through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_explore_events_map -> startActivityForResult<EventsMapActivity>(203)
            R.id.menu_explore_events_search -> startActivity<ExploreSearchActivity>("tab" to SearchType.EVENTS.ordinal)
            R.id.menu_explore_offers_search -> startActivity<ExploreSearchActivity>("tab" to SearchType.OFFERS.ordinal)
            R.id.menu_explore_people_search -> startActivity<ExploreSearchActivity>("tab" to SearchType.PEOPLE.ordinal)
            R.id.menu_explore_places_map -> startActivityForResult<PlacesMapActivity>(202)
            R.id.menu_explore_places_search -> startActivity<ExploreSearchActivity>("tab" to SearchType.PLACES.ordinal)

            // Passes both bell flags so the notifications screen can show the same dots.
            R.id.menu_feed_bell, R.id.menu_feed_invites_counter ->
                startActivityForResult<NotificationsActivity>(205, "showFriendsDot" to showFriendsDot, "showInvitesDot" to showInvitesDot)

            R.id.menu_profile_edit -> {
                val fragment = mainPagerAdapter.getItem(main_tablayout.selectedTabPosition)
                if (fragment is ProfileFragment) {
                    // If the profile has no user yet, the exception is logged and an empty User is
                    // sent to the editor under 201, so the screen still opens.
                    var user: User? = mainPagerAdapter.getProfileFragment()?.getUser()
                    if (user == null) {
                        Crashlytics.logException(Exception("Unable to get user from ProfileFragment"))
                        user = User()
                    }
                    startActivityForResult<EditProfileActivity>(201, "user" to user)
                }
            }

            R.id.menu_wallet_bonuses_search -> startActivity<WalletBonusSearchActivity>()
            R.id.menu_wallet_offers_search -> startActivity<WalletOffersSearchActivity>()
            R.id.menu_wallet_tickets_search -> startActivity<WalletTicketsSearchActivity>()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is cleared on every prepare and refilled only for known fragment types; any
        // other fragment leaves it empty before super runs.
        menu.clear()
        val fragment = mainPagerAdapter.getItem(main_tablayout.selectedTabPosition)
        when (fragment) {
            is ProfileFragment -> menuInflater.inflate(R.menu.menu_profile, menu)
            is ExplorePlacesFragment -> menuInflater.inflate(R.menu.menu_explore_places, menu)
            is ExploreEventsFragment -> menuInflater.inflate(R.menu.menu_explore_events, menu)
            is ExplorePeopleFragment -> menuInflater.inflate(R.menu.menu_explore_people, menu)
            // The feed's fresh menu gets the bell and the invitations counter back at once.
            is FeedFragment -> { menuInflater.inflate(R.menu.menu_feed, menu); updateBellMenu(menu) }
            is OffersFragment -> menuInflater.inflate(R.menu.menu_explore_offers, menu)
            is BonusesFragment -> menuInflater.inflate(R.menu.menu_wallet_bonuses, menu)
            is WalletOffersFragment -> menuInflater.inflate(R.menu.menu_wallet_offers, menu)
            is TicketsFragment -> menuInflater.inflate(R.menu.menu_wallet_tickets, menu)
            else -> return super.onPrepareOptionsMenu(menu)
        }
        return true
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState == null) {
            return
        }
        // getInt falls back to 0 for a missing key; the update calls then put back the saved
        // Explore and Wallet fragments.
        exploreTabId = savedInstanceState.getInt("exploreTabId")
        walletTabId = savedInstanceState.getInt("walletTabId")

        updateExploreTab(exploreTabId)
        updateWalletTab(walletTabId)
    }

    override fun onResume() {
        super.onResume()
        // Tries to advance onboarding to the PERSONALIZED step on every resume.
        OnBoardingManager.advance(this, OnBoardingManager.Step.PERSONALIZED)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            // Saves the two popup ids that onRestoreInstanceState reads back under the same keys.
            outState.putInt("exploreTabId", exploreTabId)
        }
        if (outState != null) {
            outState.putInt("walletTabId", walletTabId)
        }
    }

    override fun onStart() {
        super.onStart()
        // The update is requested after the listeners are registered, so any result posted on the
        // bus can reach them.
        registerNotifications()
        notificationsUpdater().update()
    }

    override fun onStop() {
        super.onStop()
        // Unregistered in onStop, the stage where onStart registered them.
        unregisterNotifications()
    }
}
