/*
 * Presenter side of a password change: takes the three form fields, then is disposed.
 */
package com.symeren.android.ui.settings.change_password

interface ChangePasswordPresenterContract {
    fun changePassword(currentPassword: String, password: String, passwordConfirmation: String)
    fun dispose()
}
