/*
 * Links or unlinks a sign-in method through the shared API helper, mapping each response stream
 * down to the user object the response carries.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.util.symerenApplication

class AuthRepository(context: Context) {
    private val apiHelper = context.symerenApplication.apiHelper

    fun linkAuthMethod(
        authType: String? = null,
        token: String? = null,
        userId: String? = null,
        secret: String? = null
    ) =
        apiHelper.linkAuthMethod(authType = authType, token = token, userId = userId, secret = secret).map {
            it.user
        }

    fun unlinkAuthMethod(loginType: String) =
        apiHelper.unlinkAuthMethod(loginType).map {
            it.user
        }
}
