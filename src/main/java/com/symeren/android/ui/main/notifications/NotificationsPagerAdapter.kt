/*
 * Supplies the two notification pages, each built once in init and stored under its
 * NotificationType ordinal, so position 0 is friends and position 1 is invites. getItem and
 * getCount read that SparseArray. instantiateItem records the fragment the FragmentManager
 * actually attaches, which can be a restored instance rather than the one built in init.
 * createTabView builds a tab header from a page's title and a dot flag. refreshTab uses those
 * recorded fragments to reload a page.
 */
package com.symeren.android.ui.main.notifications

import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.symeren.android.R
import com.symeren.android.ui.main.notifications.NotificationsTab as NotificationTabInterface
import com.symeren.android.ui.main.notifications.friends.FriendsNotificationsFragment as NotificationsFriendsFragment
import com.symeren.android.ui.main.notifications.invites.InvitesFragment as NotificationsInvitesFragment
import com.symeren.android.ui.widget.typeface.TypefaceTextView

/**
 * Pager adapter for notifications
 */
class NotificationsPagerAdapter(
		private val context: Context,
		fm: FragmentManager
) : android.support.v13.app.FragmentPagerAdapter(fm) {

	/**
	 * Keys are NotificationType ordinals. append expects ascending keys, which the init order
	 * provides.
	 */
	private val fragments = SparseArray<Fragment>()
	private var friendsFragment: NotificationsFriendsFragment? = null
	private var invitesFragment: NotificationsInvitesFragment? = null

	enum class NotificationType {
		FRIENDS, INVITES
	}

	init {
		val friendsNotificationsInstance = NotificationsFriendsFragment.newInstance(context.getString(R.string.text_friends_activities))
		fragments.append(NotificationType.FRIENDS.ordinal, friendsNotificationsInstance)
		val invitesInstance = NotificationsInvitesFragment.newInstance(context.getString(R.string.text_invitations))
		fragments.append(NotificationType.INVITES.ordinal, invitesInstance)
	}

	override fun getItem(position: Int): Fragment = fragments[position]


	/**
	 * For example, position 1 with showInvitesDot false leaves the dot GONE. The title comes from
	 * the init fragment at that position, cast to NotificationsTab.
	 */
	fun createTabView(showFriendsDot: Boolean, showInvitesDot: Boolean, position: Int): View {
		val view = View.inflate(context, R.layout.notification_tab_layout, null)

		if (position == NotificationType.FRIENDS.ordinal) {
			view.findViewById<ImageView>(R.id.notification_tab_iv_red_dot).visibility = if (showFriendsDot) View.VISIBLE else View.GONE
		} else if (position == NotificationType.INVITES.ordinal) {
			view.findViewById<ImageView>(R.id.notification_tab_iv_red_dot).visibility = if (showInvitesDot) View.VISIBLE else View.GONE
		}

		val tab: NotificationTabInterface = fragments[position] as NotificationTabInterface
		view.findViewById<TypefaceTextView>(R.id.notification_tab_tv_title).text = tab.title
		return view
	}

	override fun instantiateItem(container: ViewGroup, position: Int): Any {
		// super returns the fragment already registered for this position when one exists, so
		// these fields can hold different objects than the ones built in init.
		val fragment = super.instantiateItem(container, position)
		when (position) {
			NotificationType.FRIENDS.ordinal -> friendsFragment = fragment as NotificationsFriendsFragment
			NotificationType.INVITES.ordinal -> invitesFragment = fragment as NotificationsInvitesFragment
		}
		return fragment
	}

	override fun getCount(): Int = fragments.size()

	/**
	 * The type is checked on the init instance, and refresh goes to the recorded attached instance
	 * when one is set. refresh is then also called through NotificationsTab on the init instance,
	 * so a fragment that is both gets refreshed twice.
	 */
	fun refreshTab(position: Int) {
		val fragment = getItem(position)
		if (fragment is NotificationsInvitesFragment) {
			invitesFragment?.refresh()
		} else if (fragment is NotificationsFriendsFragment) {
			friendsFragment?.refresh()
		}
		(getItem(position) as NotificationTabInterface).refresh()
	}

}
