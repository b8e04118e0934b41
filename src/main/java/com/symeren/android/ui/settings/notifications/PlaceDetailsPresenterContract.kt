/*
 * Pairs a view that shows progress, a list of notification preferences with one separate friend
 * setting, or an error, with a presenter that loads them, answers canLoad and is disposed.
 */
package com.symeren.android.ui.settings.notifications

import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.notifications.settings.Preference
import com.symeren.android.model.notifications.settings.Setting

interface PlaceDetailsPresenterContract {

    interface View {
        fun showProgress()
        fun hideProgress()
        fun showNotifications(listOfNotifications: List<Preference>, friendNotification: Setting)
        fun onError(errorObject: ErrorObject)
    }

    interface Presenter {
        fun loadNotifications()
        fun canLoad(): Boolean
        fun dispose()
    }
}
