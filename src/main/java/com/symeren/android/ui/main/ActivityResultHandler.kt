/*
 * Forwards the results of activities started from the main screen to its MainView, and drops any
 * result whose code is not RESULT_OK. Each known request code maps to one view call, and codes it
 * does not know are ignored.
 */
package com.symeren.android.ui.main

import android.app.Activity
import android.content.Intent
import com.symeren.android.model.user.User
import com.symeren.android.ui.ActivityResultHandler as BaseActivityResultHandler

class ActivityResultHandler(private val callback: MainContract.MainView) : BaseActivityResultHandler() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQ_EDIT_PROFILE -> {
                // Only this case reads the Intent; if data is null, showUser is skipped and
                // nothing else happens.
                data ?: return
                val user = data.getParcelableExtra<User>(KEY_USER)
                callback.showUser(user)
            }

            REQ_LOGOUT -> callback.logout()

            REQ_ERROR -> callback.showError()

            REQ_HIDE_LOADING -> callback.hideLoading()

            REQ_SHOW_LOADING -> callback.showLoading()
        }
    }

    companion object {

        private const val REQ_EDIT_PROFILE = 201

        private const val REQ_LOGOUT = 202

        private const val REQ_ERROR = 203

        private const val REQ_HIDE_LOADING = 204

        private const val REQ_SHOW_LOADING = 205

        private const val KEY_USER = "user"
    }
}
