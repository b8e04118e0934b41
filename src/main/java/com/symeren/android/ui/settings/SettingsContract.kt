/*
 * Declares a settings view and presenter that implementers pair up.
 */
package com.symeren.android.ui.settings

interface SettingsContract {

    interface SettingsView {
        fun navigateToWelcome()
    }

    interface SettingsPresenter {
        fun signOut()
        fun clear()
    }
}
