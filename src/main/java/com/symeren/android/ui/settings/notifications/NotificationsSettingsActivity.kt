/*
 * Shows a list of notification settings. The local items are always shown, and the friend and club
 * items are added when the session is active. The presenter loads the remote data, and
 * showNotifications builds the friend block and passes the combined list to the adapter. onRequest
 * forwards requests to the interactor, whose callbacks set each switch to its final state and show
 * any error. The local toggle in adapterListener shows or hides the friend block directly after
 * the local items.
 */
package com.symeren.android.ui.settings.notifications

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.Toolbar
import android.view.View
import com.symeren.android.R
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler.ErrorType
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.notifications.settings.BadgeSettings
import com.symeren.android.model.notifications.settings.GlobalSettings
import com.symeren.android.model.notifications.settings.NotificationBase
import com.symeren.android.model.notifications.settings.Preference
import com.symeren.android.model.notifications.settings.Setting
import com.symeren.android.model.notifications.settings.Token
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.settings.notifications.adapter.LocalNotificationDelegate
import com.symeren.android.ui.settings.notifications.adapter.NotificationAdapter
import com.symeren.android.ui.widget.CustomProgress
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.showToast
import org.jetbrains.anko.onClick

class NotificationsSettingsActivity : BaseActivity(),
    ActionInteractor.RequestListener,
    ActionInteractor.NotificationsCallback,
    PlaceDetailsPresenterContract.View {

    private lateinit var presenter: PlaceDetailsPresenterContract.Presenter
    private lateinit var notificationsSettingsAdapter: NotificationAdapter
    private lateinit var frequentActionsInteractor: ActionInteractor

    /**
     * Built once in onCreate. Its size is the index where the friend block starts.
     */
    private val localNotifications = mutableListOf<NotificationBase>()
    /**
     * Filled only by showNotifications, so it stays empty until a load succeeds.
     */
    private val friendNotifications = mutableListOf<NotificationBase>()

    private val adapterListener = object : LocalNotificationDelegate.LocalNotificationCallback {

        // With the header and GlobalSettings in localNotifications, its size is 2, so the friend
        // block is inserted or removed starting at index 2.
        override fun onNotificationToggled(isEnabled: Boolean) =
            notificationsSettingsAdapter.applyAdditionalNotifications(
                position = localNotifications.size,
                visible = isEnabled,
                additionalList = friendNotifications
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications_settings)
        setupToolbar()

        // The header must come before GlobalSettings, and both must be added before any toggle
        // uses localNotifications.size.
        localNotifications.add(Token(getString(R.string.text_local_notifications_header_title)))
        localNotifications.add(GlobalSettings(this))

        frequentActionsInteractor = ActionInteractor(NotificationSettingsRepository(this))
        // The callback is registered right after the interactor is built, so results of submitted
        // requests reach onNotificationsLoaded or onNotificationsFailed.
        frequentActionsInteractor.setNotificationsCallback(this)

        presenter = NotificationsPresenter(ProfileRepository(this), this)
        notificationsSettingsAdapter = NotificationAdapter(this, adapterListener, this)

        val layoutManager = LinearLayoutManager(this).apply {
            setInitialPrefetchItemCount(5)
        }

        findViewById<RecyclerView>(R.id.notifications_settings_rv).run {
            adapter = notificationsSettingsAdapter
            setLayoutManager(layoutManager)
            setHasFixedSize(true)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        // The no-internet placeholder is hidden before reloading, and onError shows it again if
        // the retry also fails while the list is empty.
        findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).onClick {
            findViewById<View>(R.id.notifications_settings_placeholder_no_internet).visibility = View.GONE
            presenter.loadNotifications()
        }
        presenter.loadNotifications()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a load still in flight so its callbacks do not reach the destroyed activity.
        presenter.dispose()
    }

    override fun showProgress() {
        findViewById<CustomProgress>(R.id.notifications_settings_progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<CustomProgress>(R.id.notifications_settings_progress).visibility = View.GONE
    }

    /**
     * The friend block is a header plus the friend setting, followed by a club header and the
     * preferences only if there are any. For example, 3 preferences give 2 + 1 + 3 = 6 items, and
     * an empty list gives 2.
     */
    override fun showNotifications(listOfNotifications: List<Preference>, friendNotification: Setting) {
        friendNotifications.add(Token(getString(R.string.text_friends_activities)))
        friendNotifications.add(friendNotification)

        if (listOfNotifications.isNotEmpty()) {
            friendNotifications.add(Token(getString(R.string.text_club_notifications_header_title)))
            friendNotifications.addAll(listOfNotifications)
        }

        // Without an active session only the local items reach the adapter, though
        // friendNotifications has still been filled.
        if (presenter.canLoad()) {
            val list = mutableListOf<NotificationBase>()
            list.addAll(localNotifications)
            list.addAll(friendNotifications)
            notificationsSettingsAdapter.setNotifications(list)
        } else {
            notificationsSettingsAdapter.setNotifications(localNotifications)
        }
    }

    override fun onError(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            // An item count of 0 means no list has been set yet, so the full-screen placeholder
            // with its retry button is shown. Otherwise a toast is used and the list already on
            // screen stays.
            ErrorType.IO -> when (notificationsSettingsAdapter.itemCount) {
                0 -> findViewById<View>(R.id.notifications_settings_placeholder_no_internet).visibility = View.VISIBLE
                else -> showToast(R.string.text_no_internet)
            }
            // Other error types show the message carried by the ErrorObject itself.
            ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    override fun onRequest(request: RequestInfo) =
        frequentActionsInteractor.submitRequest(request)

    /**
     * On success the switch is set to the new state, and any BadgeSettings whose badgeCount
     * matches the id is updated to match.
     */
    override fun onNotificationsLoaded(id: Int, isEnabled: Boolean) {
        notificationsSettingsAdapter.setNotificationEnabled(id, isEnabled)
        toggleNotification(id, isEnabled)
    }

    override fun onNotificationsFailed(id: Int, isEnabled: Boolean, errorObject: ErrorObject) {
        // isEnabled is the state the switch had before the failed toggle, so the switch goes back to it.
        notificationsSettingsAdapter.setNotificationEnabled(id, isEnabled)
        when (errorObject.errorType) {
            ErrorType.IO -> showToast(R.string.text_no_internet)
            ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    /**
     * The default action bar title is hidden because the title is shown in a custom TextView
     * instead. The back icon closes the activity.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.notifications_settings_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TypefaceTextView>(R.id.notifications_toolbar_tv_title)?.text = getString(R.string.text_notifications)
        findViewById<Toolbar>(R.id.notifications_settings_toolbar).setNavigationIcon(R.drawable.ic_back)
        findViewById<Toolbar>(R.id.notifications_settings_toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    // Keeps the stored item's state in line with the toggled setting
    private fun toggleNotification(id: Int, isEnabled: Boolean) =
        friendNotifications.filterIsInstance<BadgeSettings>()
            .firstOrNull { it.badgeCount == id }
            ?.setBadgeVisible(isEnabled)
}
