/*
 * Callbacks a password-change presenter can make on its view: form, progress, success and
 * error-object handling.
 */
package com.symeren.android.ui.settings.change_password

import com.symeren.android.data.api.error.ErrorObject

interface ChangePasswordViewContract {
    fun enableForm()
    fun hideProgress()
    fun onChangePasswordSuccess()
    fun isVersionWarningShown(errorObject: ErrorObject)
}
